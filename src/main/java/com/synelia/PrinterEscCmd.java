package com.synelia;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * <p>类名： PrinterEscCmd</p>
 * <p>描述： 热敏打印机控制指令，ESC/POS命令</p>
 */
public class PrinterEscCmd {

	static{
		// Same native library as the serial wrapper; loading it more than once in one class loader
		// has no effect.
		System.loadLibrary("SYNELIA");
	}
	
	/**
	 * <p>枚举声明： enum ROTATE_ANGLE</p>
	 * <p>描述：  旋转角度枚举 </p>
	 */
	public enum ROTATE_ANGLE{
		/**
		 * getValue() is the byte passed to the printer, so reordering constants doesn't change it,
		 * but changing these numbers does.
		 */
		ROTATE_0((byte)0),
		ROTATE_90((byte)1),
		ROTATE_180((byte)2),
		ROTATE_270((byte)3);
		
		private final byte value;
		
		private ROTATE_ANGLE(byte value)
		{
			this.value = value;
		}
		
		public byte getValue()
		{
			return this.value;
		}	
	}
	
	/**
	 * <p>枚举声明： enum ALIGN_MODE</p>
	 * <p>描述：  对齐模式枚举 </p>
	 */
	public enum ALIGN_MODE{
		ALIGN_Lift((byte)0),
		ALIGN_Mid((byte)1),
		ALIGN_Right((byte)2);
		
		private final byte value;
		
		private ALIGN_MODE(byte value)
		{
			this.value = value;
		}
		
		public byte getValue()
		{
			return this.value;
		}	
	}
	
	/**
	 * <p>枚举声明： enum Cuter_TYPE</p>
	 * <p>描述：  自动切纸模式枚举 </p>
	 */
	public enum Cuter_TYPE{
		/**
		 * These values are sent as raw command bytes, not ordinals; FullCut is 65 and HalfCut is
		 * 66.
		 */
		FullCut((byte)65),
		HalfCut((byte)66);
		
		private final byte value;
		
		private Cuter_TYPE(byte value)
		{
			this.value = value;
		}
		
		public byte getValue()
		{
			return this.value;
		}	
	}
	
	/**
	 * <p>枚举声明： enum ENLARGE_MODE</p>
	 * <p>描述：  放大模式枚举 </p>
	 */
	public enum ENLARGE_MODE{
		ENLARGE_N((byte)0),
		ENLARGE_1((byte)1),
		ENLARGE_2((byte)2),
		ENLARGE_3((byte)3);
		
		private final byte value;
		
		private ENLARGE_MODE(byte value)
		{
			this.value = value;
		}
		
		public byte getValue()
		{
			return this.value;
		}	
	}
	
	/**
	 * <p>枚举声明： enum Bar1DChar_ADDR</p>
	 * <p>描述：  打印1D条码下方字符的显示位置枚举 </p>
	 */
	public enum Bar1DChar_ADDR{
		ADDR_N((byte)0),
		ADDR_UP((byte)1),
		ADDR_DOWN((byte)2);
		
		private final byte value;
		
		private Bar1DChar_ADDR(byte value)
		{
			this.value = value;
		}
		
		public byte getValue()
		{
			return this.value;
		}	
	}
	
	/**
	 * <p>枚举声明： enum Bar1DCode_TYPE</p>
	 * <p>描述：  打印1D条码的类型 </p>
	 */
	public enum Bar1DCode_TYPE{
		UPCA((byte)0),
		UPCE((byte)1),
		EAN8((byte)2),
		EAN13((byte)3),
		ITF25((byte)4),
		CODEBAR((byte)5),
		CODE93((byte)6),
		CODE39((byte)7);
		
		private final byte value;
		
		private Bar1DCode_TYPE(byte value)
		{
			this.value = value;
		}
		
		public byte getValue()
		{
			return this.value;
		}	
	}
	
	/**
	 * <p>枚举声明： enum Bar2DCode_TYPE</p>
	 * <p>描述：  打印2D条码的类型 </p>
	 */
	public enum Bar2DCode_TYPE{
		QRcode((byte)0);
		
		private final byte value;
		
		private Bar2DCode_TYPE(byte value)
		{
			this.value = value;
		}
		
		public byte getValue()
		{
			return this.value;
		}	
	}
	
	/**
	 * <p>枚举声明： enum LOAD_ID</p>
	 * <p>描述：  RAM字符集/汉字编码存储枚举 </p>
	 */
	public  enum LOAD_ID{
		FONT_12((byte)0),
		FONT_16((byte)1),
		FONT_24((byte)2),
		FONT5x7((byte)3),
		FONT7x8((byte)4);
		
		private final byte value;
		
		private LOAD_ID(byte value)
		{
			this.value = value;
		}
		
		public byte getValue()
		{
			return this.value;
		}	
	}
	
	/**
	 * <p>函数声明： public native boolean escInit();</p>
	 * <p>描述：  初始化打印机 </p>
	 * @return 成功初始化返回true
	 */
	public native boolean escInit();
	
	/**
	 * <p>函数声明： public native boolean escLabelStart();</p>
	 * <p>描述：  开始打印标签 </p>
	 * @return 成功打印标签返回true
	 */
	public native boolean escLabelStart();
	/**
	 * <p>函数声明： public native byte escGetState();</p>
	 * <p>描述：  获取打印机状态 </p>
	 * @return BIT0缺纸，BIT1开盖
	 */
	public native byte escGetState();
	
	/**
	 * <p>函数声明： public native void escBufClear();</p>
	 * <p>描述：  清空打印数据缓存 </p>
	 */
	public native void escBufClear();
	
	/**
	 * <p>函数声明： public native boolean escEnter();</p>
	 * <p>描述：  发送换行符指令 </p>
	 * @return 成功发送指令返回true
	 */
	public native boolean escEnter();
	
	/**
	 * <p>函数声明： public native boolean escmaketab();</p>
	 * @return 成功发送命令返回true
	 */
	public native boolean escmaketab();
	
	/**
	 * <p>函数声明： public native boolean escposition(int pos);</p>
	 * @param pos 位置
	 * @return 成功发送命令返回true
	 */
	public native boolean escposition(int pos);
	
	
	/**
	 * <p>函数声明： public native boolean escpositiontab(byte[] tab,int pos);</p>
	 * @param tab 制表数据
	 * @param pos 位置
	 * @return 成功发送命令返回true
	 */
	public native boolean escpositiontab(byte[] tab,int pos);
	
	
	
	/**
	 * <p>函数声明： public native boolean escPrintText(String Text);</p>
	 * <p>描述：  发送打印文本 </p>
	 * @param Text 要打印的数据
	 * @return 成功发送命令返回true
	 */
	public native boolean escPrintText(String Text); 
	
	/**
	 * <p>函数声明： public native boolean escCharFont(byte Font);</p>
	 * <p>描述：  字符字库选择 </p>
	 * @param Font 范围 0 , 2
	 * @return 成功发送指令返回true
	 */
	public native boolean escCharFont(byte Font);
	
	/**
	 * <p>函数声明： public native boolean escCharSpace(byte Space);</p>
	 * <p>描述：  字符间距设置 </p>
	 * @param Space 字符间距 点数量
	 * @return 成功发送指令返回true
	 */
	public native boolean escCharSpace(byte Space);
	
	/**
	 * <p>函数声明： public native boolean escLineSpace(byte Space);</p>
	 * <p>描述：  打印行间距设置 </p>
	 * @param Space 行间距 点数量
	 * @return 成功发送指令返回true
	 */
	public native boolean escLineSpace(byte Space);
	
	/**
	 * <p>函数声明： public native boolean escLeftMargin(byte Margin);</p>
	 * <p>描述：  左边距设置 </p>
	 * @param Margin 左边距 单位8点
	 * @return 成功发送指令返回true
	 */
	public native boolean escLeftMargin(byte Margin);
	
	/**
	 * <p>函数声明： public native boolean escRightMargin(byte Margin);</p>
	 * <p>描述：  右边距设置 </p>
	 * @param Margin 右边跑 单位8点
	 * @return 成功发送指令返回true
	 */
	public native boolean escRightMargin(byte Margin);
	/**
	 * <p>函数声明： public native boolean escAlign(byte Align);</p>
	 * <p>描述：  文本对齐方式</p>
	 * @param Align 对齐方式 0，左对齐，1居中，2，右对齐
	 * @return 成功发送指令返回true
	 */
	public native boolean escAlign(byte Align);
	
	/**
	 * <p>函数声明： public native boolean escBold(boolean flag);</p>
	 * <p>描述：  字符加粗设置 </p>
	 * @param flag true or false
	 * @return 成功发送指令返回true
	 */
	public native boolean escBold(boolean flag);
	/**
	 * <p>函数声明： public native boolean escItalic(boolean flag);</p>
	 * <p>描述：  字符斜体设置 </p>
	 *@param flag true or false
	 * @return 成功发送指令返回true
	 */
	public native boolean escItalic(boolean flag);
	/**
	 * <p>函数声明： public native boolean escOverline(boolean flag);</p>
	 * <p>描述：  字体删除线 </p>
	 * @param flag true or false
	 * @return 成功发送指令返回true
	 */
	public native boolean escOverline(boolean flag);
	
	/**
	 * <p>函数声明： public native boolean escUnderline(boolean flag);</p>
	 * <p>描述：  字体下划线 </p>
	 * @param flag true or false
	 * @return 成功发送指令返回true
	 */
	public native boolean escUnderline(boolean flag);
	
	/**
	 * <p>函数声明： public native boolean escHEnlarge(byte Enlarge);</p>
	 * <p>描述：  字体向下放大 </p>
	 * @param Enlarge Height=1 Enlarge = (byte)  2^Height
	 * @return 成功发送指令返回true
	 */
	public native boolean escHEnlarge(byte Enlarge);
	
	/**
	 * <p>函数声明： public native boolean escWEnlarge(byte Enlarge);</p>
	 * <p>描述：  字体水平放大 </p>
	 * @param Enlarge Widge=1 Enlarge = (byte)  2^widge
	 * @return 成功发送指令返回true
	 */
	public native boolean escWEnlarge(byte Enlarge);
	
	/**
	 * <p>函数声明： public native boolean escWHEnlarge(byte Enlarge);</p>
	 * <p>描述：  字体水平、向下放大 </p>
	 * @param Enlarge Widge=1,Height=1 Enlarge = (byte) 2^widge|2^Height
	 * @return 成功发送指令返回true
	 */
	public native boolean escWHEnlarge(byte Enlarge);
	
	/**
	 * <p>函数声明： public native boolean escWhite(boolean flag);</p>
	 * <p>描述：  字体反白 </p>
	 * @param flag true or false
	 * @return 成功发送指令返回true
	 */
	public native boolean escWhite(boolean flag);
	
	/**
	 * <p>函数声明： public native boolean escSpeed(byte Speed);</p>
	 * <p>描述：  打印速度 </p>
	 * @param Speed  0x00 第一速度
	 * 		0x02 第二速度
	 * 		0x04 第三速度
	 * 		0x06 第四速度
	 * 		0x08 第五速度
	 * 		0x0A 第六速度
	 * 		0x0C 第七速度
	 * 		0x0E 第八速度
	 * @return 成功发送指令返回true
	 */
	public native boolean escSpeed(byte Speed);
	
	/**
	 * <p>函数声明： public native boolean escBlank(boolean flag, byte Size); </p>
	 * <p>描述：  自动切纸控制 </p>
	 * @param flag true, fp存放是cut指令，false ，fp存放是切纸位置微调整值
	 * @param Size FullCut 0,Halfcut 1  flag=true
	 * 			 fp=dist(0-255)(255*0.125mm)；  flag=false
	 * @return 成功发送指令返回true
	 */
	public native boolean escBlank(boolean flag,byte Size);
	
	/**
	 * <p>函数声明： public native boolean escCuter(byte cut_num, byte cut_arance);</p>
	 * <p>描述：  手动切纸控制 </p>
	 * @param cut_num 0,Half， 1,full
	 * @param cut_arance 走纸的距离从切刀到撕口  单位8点
	 * @return 成功发送指令返回true
	 */
	public native boolean escCuter(byte cut_num, byte cut_arance);
	
	/**
	 * <p>函数声明： public native boolean escRotate(byte Angle);</p>
	 * <p>描述：  打印方向 </p>
	 * @param Angle  0,0度，1，90度，2，180度，3，270度
	 * @return 成功发送指令返回true
	 */
	public native boolean escRotate(byte Angle);
	
	
	
	/**
	 * <p>函数声明： public native boolean esc1DBarHigh(byte high);</p>
	 * <p>描述：  1D条码高度 </p>
	 * @param high 高度 单位（0.125） byte最高只能255
	 * @return 成功发送指令返回true
	 */
	public native boolean esc1DBarHigh(byte high);
	
	/**
	 * <p>函数声明： public native boolean esc1DBarWidth(byte with);</p>
	 * <p>描述：  1D条码下方字符宽度 </p>
	 * @param with  高度1为正常高度，2为1倍，3=2^enlarge
	 * @return 成功发送指令返回true
	 */
	public native boolean esc1DBarWidth(byte with);
	
	/**
	 * <p>函数声明： public native boolean esc1DBarCharAddr(byte addr);</p>
	 * <p>描述：  1D条码下方字符位置 </p>
	 * @param addr  0,不打印，1，上方，2，下方
	 * @return 成功发送指令返回true
	 */
	public native boolean esc1DBarCharAddr(byte addr);
	
	/**
	 * <p>函数声明： public native String esc1DBarPrint(byte num, String data);</p>
	 * <p>描述：  打印1D条码 </p>
	 * @param num 条码类型 0-7
	 * @param data 条码数据
	 * @return 打印结果字符串
	 */
	public native String esc1DBarPrint(byte num, String data);
	
	/**
	 * <p>函数声明： public native boolean escGray(byte level);</p>
	 * <p>描述：  打印浓度 </p>
	 * @param level 1-255
	 * @return 成功发送指令返回true
	 */
	public native boolean escGray(byte level);
	
	/**
	 * <p>函数声明： public native int escGetProductID(byte[] mBuf);</p>
	 * <p>描述：  获取产品ID </p>
	 * @param mBuf 返回产品型号ID long类型byte数组
	 * @return 返回读取到的数据长度
	 */
	public native int escGetProductID(byte[] mBuf);
	
	/**
	 * <p>函数声明： public native boolean escSetProductModel(String model);</p>
	 * <p>描述：  设置产品型号 </p>
	 * @param model 要设置的型号
	 * @return 成功发送指令返回true
	 */
	public native boolean escSetProductModel(String model);
	
	
	/**
	 * <p>函数声明： public native boolean escSetCompanyName(String name); </p>
	 * <p>描述：  设置公司名字 </p>
	 * @param name 要设置的名字
	 * @return 成功发送指令返回true
	 */
	public native boolean escSetCompanyName(String name);
	
	/**
	 * <p>函数声明： public native boolean escSetUartBaud(byte num); </p>
	 * <p>描述：  串口波特率设置 </p>
	 * @param num 串口波特率枚举 0-4
	 * @return 成功发送指令返回true
	 */
	public native boolean escSetUartBaud(byte num);
	
	/**
	 * <p>函数声明： public native boolean escSetBluBaud(byte num);</p>
	 * <p>描述：  蓝牙波特率设置 </p>
	 * @param num 波特率设置 0-5
	 * @return 成功发送指令返回true
	 */
	public native boolean escSetBluBaud(byte num);
	
	/**
	 * <p>函数声明： public native boolean escSetPowerOffTime(byte num);</p>
	 * <p>描述：  自动关机时间设置 </p>
	 * @param num 自动关机时间 单位分钟
	 * @return 成功发送指令返回true
	 */
	public native boolean escSetPowerOffTime(byte num);
	
	/**
	 * <p>函数声明： public native boolean escSetPowerIdleTime(byte num);</p>
	 * <p>描述： 休眠时间设置 </p>
	 * @param num 休眠时间设置 单位分钟
	 * @return 成功发送指令返回true
	 */
	public native boolean escSetPowerIdleTime(byte num);
	
	/**
	 * <p>函数声明： public native boolean escSetBluName(String name);</p>
	 * <p>描述：  设置蓝牙名字 </p>
	 * @param name 设置蓝牙名字
	 * @return 成功发送指令返回true
	 */
	public native boolean escSetBluName(String name);
	
	/**
	 * <p>函数声明： public native boolean escSetBluKey(String key);</p>
	 * <p>描述：  设置蓝牙配对密码 </p>
	 * @param key 设置蓝牙配对密码
	 * @return 成功发送指令返回true
	 */
	public native boolean escSetBluKey(String key);
	/**
	 * <p>函数声明： public native int escGetPaperCheckADC();</p>
	 * <p>描述：  获取缺纸传感器ADC值 </p>
	 * @return 返回缺纸传感器ADC
	 */
	public native int escGetPaperCheckADC();
	
	/**
	 * <p>函数声明： public native boolean escSetHeiBiaoADC(int adc);</p>
	 * <p>描述：  设置自动切纸黑标ADC值 </p>
	 * @param adc 黑标打印触发数值
	 * @return 成功发送指令返回true
	 */
	public native boolean escSetHeiBiaoADC(int adc);
	
	/**
	 * <p>函数声明： public native boolean escFeedPaper(boolean flag, byte distance);</p>
	 * <p>描述：  走纸控制 </p>
	 * @param flag true,distance 1-255 表示走纸距离  3mm
	 * 表示距离还未确定仍待测量    
	 * false,distance -255-0 倒走距离
	 * @return 成功发送指令返回true
	 */
	public native boolean escFeedPaper(boolean flag,byte distance);
	/**
	 *<p>函数声明： public String esc2DBarPrint(Bar2DCode_TYPE mType, String mText, int msize);</p>
	 *<p>描述：  打印2D条码 </p>
	 * @param mType 条码类型
	 * @param mText  条码数据
	 * @param msize  宽度和高度 单位点
	 * @return 错误 过程字符串，成功返回空字符串
	 */
	public String esc2DBarPrint(Bar2DCode_TYPE mType, String mText,int msize){
		// Returns an empty string on success and a message otherwise; callers tell success from
		// failure by checking for empty.
		String mstate ="";
		 byte test[][] = null;
		 int mWidth = 0;
		 int mHeight = 0;
		switch(mType){
			case QRcode:
		           // createQRCode returns null for null or empty text, for a size below 10, or
		           // when encoding fails, which ends the method early with an error message.
		           Bitmap mQRcode = createQRCode(mText, msize);
		           if( mQRcode != null){
		        	   // 127 is the grey threshold: pixels darker than this become printed dots.
		        	   test = ConvertImageTo2byte(mQRcode,(byte)127);
		        	   // The array is indexed [byte column][row], so the inner length is the pixel
		        	   // height and the outer length is the width in bytes, not pixels. Example:
		        	   // 200x200 gives mWidth 25 and mHeight 200.
		        	   mHeight = test[0].length;
		        	   mWidth = test.length;
		           }
		           else
		        	   return "QRcode生成失败";
		         break;
			default:
		           break;
		}
		 // Only reached with test still null when mType has no case above.
		 if(test == null)
	           mstate ="没有生成二维码数据";
		 else{
			 if(!escPicturePrint((byte)0,test, mWidth, mHeight))
		           mstate ="数据写入失败";		
		 }
		
	    return mstate;
	}
	
	/**
	 * Builds a square black-and-white ARGB bitmap, or returns null on bad input or a
	 * WriterException. widthAndHeight must be at least 10; otherwise the result is null.
	 */
	public Bitmap createQRCode(String str, int widthAndHeight){
		Bitmap mbp =null;
		try{
		 if(str!=null && !"".equals(str) && str.length()>=1&& widthAndHeight>=10 )
	        {
	            Hashtable<EncodeHintType, String> hts = new Hashtable<EncodeHintType, String>();
	            // The UTF-8 hint lets non-ASCII text, such as Chinese, encode correctly.
	            hts.put(EncodeHintType.CHARACTER_SET, "utf-8");
	            QRCodeWriter writer = new QRCodeWriter();
	            BitMatrix martix = writer.encode(str, BarcodeFormat.QR_CODE, widthAndHeight,
	                    widthAndHeight, hts);
	            // The encoder may return a larger matrix than requested; use its actual size.
	            widthAndHeight = martix.getWidth();
	            // Pixels are laid out row by row: index = y * width + x. Set modules become opaque
	            // black and the rest opaque white.
	            int[] pixels = new int[widthAndHeight * widthAndHeight];
	            for(int y = 0; y < widthAndHeight; y++)
	            {
	                for(int x = 0; x < widthAndHeight; x++)
	                {
	                    if(martix.get(x, y))
	                        pixels[y * widthAndHeight + x] = 0xff000000;
	                    else
	                        pixels[y * widthAndHeight + x] = 0xffffffff;
	                }

	            }
	            mbp = Bitmap.createBitmap(widthAndHeight, widthAndHeight,Bitmap.Config.ARGB_8888);
	            mbp.setPixels(pixels, 0, widthAndHeight, 0, 0, widthAndHeight,widthAndHeight);
	            return mbp;
	        }
			}catch(WriterException e){
				e.printStackTrace();
			}
		return null;
	}
	
	public int GetBit(byte bt, int nPos) {  
		 int m = 1 << nPos; 
		 // Returns 1 if bit nPos of bt is set. For nPos 7 on a negative byte, m&bt is 128, which
		 // is still positive, so this holds for all bits 0-7.
		 return ((m&bt)<=0) ? 0 : 1;
		}
	
	public byte SetBit(byte bt, int nPos) {  
		 int m = 1 << nPos; 
		 return  (byte) (bt | m);
    }
	
	public byte ClearBit(byte bt, int nPos) { 
		int m = 1 << nPos; 
		// 255 - m clears bit nPos within the low 8 bits. The result is cast back to byte, so
		// higher bits are irrelevant.
		return (byte) (bt&(255-m)); 
	}
	
	public byte ReverseBit(byte bt, int nPos) {
		byte m=(byte)(1<<nPos);
		return (byte) (bt ^ m);
	}
	/**
	 * Packs a bitmap into 1-bit columns: svvalue[j/8][row] holds 8 horizontal pixels with the
	 * leftmost in bit 7. A set bit means a dark dot. Width is rounded up to whole bytes, e.g. 10
	 * px gives 2 bytes, and the padding bits stay 0.
	 */
	public  byte[][] ConvertImageTo2byte(Bitmap bmp, byte cmpvalue){
        int width = bmp.getWidth();           //获取位图的宽 
        int height = bmp.getHeight();         //获取位图的高 
        int svbyte = width/8;
        
        if(width%8!=0)
        	svbyte=svbyte+1;
         byte [][] svvalue = new byte[svbyte][height]; 
        int[] pixels = new int[width * height]; //通过位图的大小创建像素点数组 
        
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < height; i++)  { 
            for (int j = 0; j < width; j++) { 
                int grey = pixels[width * i + j]; 

                // Alpha is ignored, so fully transparent pixels are judged by their RGB alone.
                int red = ((grey  & 0x00FF0000 ) >> 16); 
                int green = ((grey & 0x0000FF00) >> 8); 
                int blue = (grey & 0x000000FF); 

                // Weighted luminance 0.3R+0.59G+0.11B gives a range of 0-255. Example: pure red
                // gives 76, which is below 127, so it prints.
                grey = (int)((float) red * 0.3 + (float)green * 0.59 + (float)blue * 0.11); 

                // cmpvalue is a signed byte, so values above 127 become negative and nothing would
                // print. The usable range is 0-127.
                if(grey < cmpvalue){
                     svvalue[j/8][i] = SetBit(svvalue[j/8][i],(7-j%8));
                }             
            }
        }
        return svvalue;
        
	}
	/**
	 * Same threshold as ConvertImageTo2byte, but it returns a viewable bitmap: dark pixels turn
	 * black and the rest white.
	 */
	public Bitmap convertImageTo2Bmp(Bitmap bmp, byte cmpvalue){
        int width = bmp.getWidth();           //获取位图的宽 
        int height = bmp.getHeight();         //获取位图的高 
        
        int[] pixels = new int[width * height]; //通过位图的大小创建像素点数组 
        
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < height; i++)  { 
            for (int j = 0; j < width; j++) { 
                int grey = pixels[width * i + j]; 

                int red = ((grey  & 0x00FF0000 ) >> 16); 
                int green = ((grey & 0x0000FF00) >> 8); 
                int blue = (grey & 0x000000FF); 

                grey = (int)((float) red * 0.3 + (float)green * 0.59 + (float)blue * 0.11); 
                if(grey<cmpvalue)
                	grey = 0;
                else
                	grey = 0xffffff;
                
                pixels[width * i + j] = grey;
            }
        }
        // RGB_565 has no alpha, so the 0xffffff and 0 values without an alpha byte still show as
        // opaque white and black.
        Bitmap mbtmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        
        mbtmp.setPixels(pixels, 0, width, 0, 0, width, height);
        return mbtmp;
          
 }
	
	/**
	 * <p>函数声明： public native boolean escPicturePrint(byte mModel,byte[][] mData, int mWidth, int mHeight);</p>
	 * <p>描述：  打印Bitmap图片 </p>
	 * @param mModel 保留
	 * @param  mData 要打印的图片二值化后的数据
	 * @param  mWidth 打印的宽度
	 * @param  mHeight 打印的高度
	 * @return true 打印成功
	 */
	public native boolean escPicturePrint(byte mModel,byte[][] mData, int mWidth, int mHeight);
}
