/*
 * Describes an account or a group found by identifier through native lookups, holding its id,
 * domain name, account name and a status code. Each of account and group loads the native library
 * and then calls its native lookup, which returns the instance.
 */
package arc.platform;

import app.NativeLoader;

public class SystemAccount
{
	//  CLASS
	//---------------------------------------------------------------------------
	
	public static final int STATUS_ACTIVE   = 1; 
	/**
	 * The constructor does not check status against these codes; any int is stored as given.
	 */
	public static final int STATUS_DISABLED = 2;
	public static final int STATUS_DELETED  = 3;
	
	//  INSTANCE
	//---------------------------------------------------------------------------
	
	/*************************************************************************
	 * Constructor
	 */
	public SystemAccount(Object id, String domainName, String accountName, int status)
	{
		// Store our information
		this.id = id;
		this.domainName = domainName;
		this.accountName = accountName;
		this.status = status;
	}
	
	public Object id()
	{
		return id;
	}
	
	public String domainName()
	{
		return domainName;
	}
	
	public String accountName()
	{
		return accountName;
	}
	
	public int status()
	{
		return status;
	}
	
	public static SystemAccount account(Object id)
	{
		// The library must be loaded first, or the native lookup below cannot be linked.
		NativeLoader.load();
		return lookupAccountById(id);
	}
	
	public static SystemAccount group(Object id)
	{
		NativeLoader.load();
		return lookupGroupById(id);
	}
	
	//  PRIVATE
	//---------------------------------------------------------------------------
	
	private Object id;
	private String domainName;
	private String accountName;
	private int status;
	
	//  NATIVE
	//---------------------------------------------------------------------------
	
	private static native SystemAccount lookupAccountById(Object id);

	private static native SystemAccount lookupGroupById(Object id);
	
}
