/*
 * Declares an empty class in the push package, with no members.
 */
package cn.lansarix.app.SocketPush;

public class Client_JobIntentService {}
