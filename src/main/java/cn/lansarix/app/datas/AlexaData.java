/*
 * Holds one site rank, kept as text rather than as a number.
 */
package cn.lansarix.app.datas;

public class AlexaData {
    public String           rank;
}
