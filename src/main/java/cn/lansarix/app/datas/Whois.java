/*
 * Exposes domain registration data from a nested Info, Contacts and owner-array structure through
 * flat getters. Only isSuccessful checks info for null, so callers need it to return true, then
 * ownerhave, before calling the other getters.
 */
package cn.lansarix.app.datas;

public class Whois
{
	/**
	 * Package-private, so only code in this package or reflection can set it.
	 */
	Info info;
	public String getWhoIsurl(){
		return info.name;
	}
	public String getWhoIsCreated(){
		return info.created;
	}
	public String getWhoIsChanged(){
		return info.changed;
	}
	public String getWhoIsExpires(){
		return info.expires;
	}
	
	
	/**
	 * Returns true whenever info is present, even if all its fields are null.
	 */
	public Boolean isSuccessful(){
		return info != null;
	}
	/**
	 * Throws a NullPointerException when contacts or owner is null; an empty owner array yields
	 * false.
	 */
	public Boolean ownerhave(){
		return info.contacts.owner.length > 0;
	}
	/**
	 * Each owner getter reads only owner[0], so an empty array throws
	 * ArrayIndexOutOfBoundsException and any later owners are ignored.
	 */
	public String getOwnerListhandle(){
		return info.contacts.owner[0].handle;
	}
	public String getOwnerListtype(){
		return info.contacts.owner[0].type;
	}
	public String getOwnerListname(){
		return info.contacts.owner[0].name;
	}
	public String getOwnerListorganization(){
		return info.contacts.owner[0].organization;
	}
	public String getOwnerListemail(){
		return info.contacts.owner[0].email;
	}
	public String getOwnerListaddress(){
		return info.contacts.owner[0].address;
	}
	public String getOwnerListzipcode(){
		return info.contacts.owner[0].zipcode;
	}
	public String getOwnerListcity(){
		return info.contacts.owner[0].city;
	}
	public String getOwnerListstate(){
		return info.contacts.owner[0].state;
	}
	public String getOwnerListcountry(){
		return info.contacts.owner[0].country;
	}
	public String getOwnerListphone(){
		return info.contacts.owner[0].phone;
	}
	public String getOwnerListfax(){
		return info.contacts.owner[0].fax;
	}
	public String getOwnerListcreated(){
		return info.contacts.owner[0].created;
	}
	public String getOwnerListchanged(){
		return info.contacts.owner[0].changed;
	}
	public class Info
	{
		public String name;
		public String created;
		public String changed;
		public String expires;
		public Contacts contacts;
	}

	public class Contacts
	{
		public Ownner[] owner;
	}

	class Ownner
	{
		public String handle;
		public String type;
		public String name;
		public String organization;
		public String email;
		public String address;
		public String zipcode;
		public String city;
		public String state;
		public String country;
		public String phone;
		public String fax;
		public String created;
		public String changed;
	}

}
