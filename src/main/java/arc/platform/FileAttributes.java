/*
 * Reads a file's creation, modification and access times plus its group and user identifiers
 * through a native call and returns them in a read-only holder. The static attributes method loads
 * the native library, calls the native lookup with the absolute path, and rethrows any failure
 * unchecked.
 */
package arc.platform;

import app.NativeLoader;

import java.io.File;

public class FileAttributes
{
	//  INSTANCE
	//---------------------------------------------------------------------------
	
	/*************************************************************************
	 * Constructor
	 */
	public FileAttributes(DateTime createTime, DateTime modifyTime, DateTime accessTime,
				Object groupId, Object userId)
	{
		// Store our information
		this.createTime = createTime;
		this.modifyTime = modifyTime;
		this.accessTime = accessTime;
		this.groupId = groupId;
		this.userId = userId;
	}
	
	public DateTime createTime()
	{
		return createTime;
	}
	
	public DateTime modifyTime()
	{
		return modifyTime;
	}
	
	public DateTime accessTime()
	{
		return accessTime;
	}
	
	public Object groupId()
	{
		return groupId;
	}
	
	public Object userId()
	{
		return userId;
	}
	
	public static FileAttributes attributes(File file)
	{
		try
		{
			// The native library must be loaded before the native method is first called, or that
			// call cannot be linked.
			NativeLoader.load();
			try
			{
				return getFileAttributes(file.getAbsolutePath());
			}
			catch (Throwable ex)
			{
				// The new message carries the cause's class and message as text only; the cause
				// itself is not attached.
				throw new Exception("Failed to get attributes for file '" + file.getAbsolutePath() + "': " + ex.getClass() + ": " + ex.getMessage());
			}
		}
		catch (Throwable ex)
		{
			// This outer catch also covers a failure in the native library load; sneakyThrow lets
			// the checked Exception leave undeclared.
			throw sneakyThrow(ex);
		}
	}
	
	/*************************************************************************
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at run time, so the throwable leaves unchanged and unwrapped.
		throw (T) thrown;
	}
	
	//  PRIVATE
	//---------------------------------------------------------------------------
	
	private DateTime createTime;
	private DateTime modifyTime;
	private DateTime accessTime;
	private Object groupId;
	private Object userId;
	
	//  NATIVE
	//---------------------------------------------------------------------------
	
	private static native FileAttributes getFileAttributes(String path);
}
