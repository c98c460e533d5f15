package com.synelia;

/**
 * <p>类名： COMPacket</p>
 * <p>描述：  串口操作封装库 </p>
 */
public class COMPacket {

	static{
		// The native library must load before any native method of this class is called; failure
		// throws UnsatisfiedLinkError during class initialisation.
		System.loadLibrary("SYNELIA");
	}
	/* com 端口相关函数*/ 
	
	/**
	 * <p>函数声明： public static native boolean COMOpen(String pathname, int baudRate, int flags);</p>
	 * <p>描述：  以指定的文件访问模式打开指定文件的文件描述符。 </p>
	 * @param pathname 文件路径
	 * @param baudRate  波特率
	 * @param flags  标志
	 * @return 访问成功返回true
	 */
	public static native boolean COMOpen(String pathname, int baudRate, int flags);
	/**
	 * <p>函数声明： public static native boolean COMClose();</p>
	 * <p>描述： 关闭文件描述符。 </p>
	 * @return 关闭成功返回true
	 */
	public static native boolean COMClose();
	/**
	 * <p>函数声明： public static native boolean COMIsopen();</p>
	 * <p>描述： 判断文件描述符是否打开。 </p>
	 * @return 文件描述符打开返回true
	 */
	public static native boolean COMIsopen();
	/**
	 * <p>函数声明： public static native int COMSendBytes(byte [] mData,int mLen);</p>
	 * <p>描述：  根据文件描述符向打开的文件写入数据。 </p>
	 * @param mData 数据指针
	 * @param mLen  写入数据长度
	 * @return 返回写入文件的数据长度
	 */
	public static native int COMSendBytes(byte [] mData,int mLen);
	/**
	 * <p>函数声明： public static native int COMReadBytes(byte [] mRead,int mLen);</p>
	 * <p>描述：  读入byte数据。 </p>
	 * @param mRead 要读入的数据指针
	 * @param mLen 想要读的数据的长度
	 * @return 返回实际读的数据长度
	 */
	public static native int COMReadBytes(byte [] mRead,int mLen);
	/**
	 * <p>函数声明： public static native int COMBytesToRead();</p>
	 * <p>描述： 返回串口可读数据长度。 </p>
	 * @return 返回可读数据长度
	 */
	public static native int COMBytesToRead();
	/**
	 * <p>函数声明： public static native int COMBufMaxSize();</p>
	 * <p>描述：  返回串口缓存区最大长度。 </p>
	 * @return 返回串口缓存区最大长度
	 */
	public static native int COMBufMaxSize();
	/**
	 * <p>函数声明： public static native boolean COMCleanBuf();</p>
	 * <p>描述：  清空串口缓存区。 </p>
	 * @return 成功清空缓存区
	 */
	public static native boolean COMCleanBuf();
	
	 /**<p>函数声明： public static native int HexStringToBytes(byte [] bData,int BufLen, String strHex);</p>
	  * <p>描述：  转换Hex字符串为数据。 </p>
	  * @param bData  字节数组输出
	  * @param BufLen 字节数组缓存区大小
	  * @param strHex 原始Hex字符串
	  * @return 转换的数据长度
	  */
	 public static native int HexStringToBytes(byte [] bData,int BufLen, String strHex);
	 /**<p>函数声明： public static native String  BytesToHexString(byte [] bData,int len);</p>
		  * <p>描述：  转换数据为Hex字符串。 </p>
		  * @param bData  要转换的数据
		  * @param len 转换的长度
		  * @return 返回Hex字符串不带空格
		  */
	 public static native String BytesToHexString(byte [] bData,int len);
	 
	 
	  public static String BytesToHexString(byte[] b,int len,String addstr) { 
		   StringBuilder sb = new StringBuilder("");  
	      for (int n = 0; n < len; n++) {  
	          // Masking with 0xFF keeps negative bytes from sign-extending; without it (byte)0xFF
	          // would print as "ffffffff".
	          String stmp = Integer.toHexString(b[n] & 0xFF);  
	          // Integer.toHexString drops leading zeros, so single digits are padded to keep every
	          // byte two characters wide.
	          sb.append(stmp.length() == 1 ? "0" + stmp : stmp);
	          sb.append(addstr);
	      }  
	      return sb.toString();   
		}  
}
