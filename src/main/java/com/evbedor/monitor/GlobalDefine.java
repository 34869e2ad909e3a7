/*
 * Holds the app's shared settings as static fields, and offers helpers that scale 480x800 design
 * coordinates to the real screen, build storage paths and save or load property files.
 * SetRealScreen must run first, or the scale factors stay 1.0 and GetXScale/GetYScale return
 * design values unchanged. Every path helper starts from MOBILE_STORAGE, so SetMobilePath should
 * come before them. Each helper creates the "Monitor" folder and then its subfolder, and returns
 * null if either cannot be created. SaveConfigure and ReadConfigure move the login and folder
 * fields to and from one properties file.
 */
package com.evbedor.monitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

//全局变量及常量配置
public class GlobalDefine
{
	public static int OPTYPE_TRANSMIT = 1;
	
	public static int SCREEN_WIDTH = 480;                       //PNG图片对应的像素宽
	public static int SCREEN_HEIGHT = 800;                      //PNG图片对应的像素高
	/**
	 * Starts equal to the design size so both scale factors are 1.0 until SetRealScreen is called.
	 */
	public static int REAL_SCREEN_WIDTH = SCREEN_WIDTH;			//实际像素宽
	public static int REAL_SCREEN_HEIGHT = SCREEN_HEIGHT;		//实际像素高
	
	public static int TABLE_ROW_HEIGHT = 60;                    //记录的高度
	
	public static float X_SCALE = 1.0f;                         //PNG图片与实际像素X放大比
	public static float Y_SCALE = 1.0f;                         //PNG图片与实际像素Y放大比
	public static int TITLE_COLOR = Color.WHITE;                //视图标题文本颜色
	public static int TITLE_SIZE = 26;                          //视图标题文本大小
	public static int BTN_SIZE = 16;                            //功能按钮文本大小
	
	/**
	 * Must be set before CheckADFileExist runs, since that method calls openFileInput on it with
	 * no null check.
	 */
	public static Context m_GlobalContext = null;				//应用主UI窗口容器
	public static String MOBILE_STORAGE = "data";				//手机程序存放路径
	public static final String SOFTWARENAME = "Monitor";	//软件名称
	public static final String SEP_CHARACTER = "/";				//文件分隔字符
	
	static final String CONFIGURE = "ConfigureFile";			//配置文件夹
	static final String CONFIGURE_NAME = "Local.properties";	//配置文件名称
	public static final String CAPTURE = "CaptureFile";			//截图文件夹
	public static final String CAPTUREFORMAT = ".jpg";			//截图格式
	public static final String RECORD = "RecordFile";			//录像文件夹
	public static final String RECORDFORMAT = ".mp4";			//录像格式
	
	public static String m_strUsername = "";					//用户名
	public static String m_strPassword = "";					//用户密码
	public static String m_strDeviceID = "";					//设备号

	public static String m_strCaptureFile = "";					//截图文件路径
	public static String m_strRecordFile = "";					//录像文件路径
	
	public static boolean m_bHideState = false;					//是否隐藏监控画面
	public static boolean m_bFileOpenState = false;				//是否打开录像文件
	public static boolean m_bNeedAutoLogin = false;				//判断是否需要自动登录
	public static String m_strAutoUsername = null;				//自动登录用户名
	public static String m_strAutoPassword = null;				//自动登录密码
	static final String Server = "ServerlistFile";				//服务器配置文件
	public static final int CONN_INNER_PU_TYPE = 1;				//内网连接PU类型
	public static final int CONN_OUT_PU_TYPE = 2;				//外网连接PU类型
	public static final int CONN_INNER_PU_TIME = 5000;			//内网连接PU超时时间
	public static final int CONN_OUT_PU_TIME = 12000;			//外网连接PU超时时间
	static final String CHANNELREMEMBER = "IPC";				//频道配置文件类型
	public static String m_strPUID = null;						//设备序号
	public static String m_strChannel = null;					//当前频道
	public static boolean m_bNeedShowUpdate = false;			//检测Apk更新
	public static final int QZZF_HOLEACTION = 4;                //启动兼容处理方式
	public static boolean m_bNeedFourDisMode = true;
	public static boolean m_bInnerMode = false;					//登录模式
	public static Activity m_iActivity = null;					//存储Activity
	
	/**
	 * Recomputes both factors from the new size, e.g. 720x1280 gives X_SCALE 1.5 and Y_SCALE 1.6;
	 * the widths and heights are cast to float so the division keeps its fraction.
	 */
	public static void SetRealScreen(int iRealScreenWidth, int iRealScreenHeight)	//设置实际输出像素
	{
		REAL_SCREEN_WIDTH = iRealScreenWidth;
		REAL_SCREEN_HEIGHT = iRealScreenHeight;
		X_SCALE = (float)REAL_SCREEN_WIDTH / (float)SCREEN_WIDTH;
		Y_SCALE = (float)REAL_SCREEN_HEIGHT / (float)SCREEN_HEIGHT;
	}
	
	/**
	 * Truncates toward zero, so with X_SCALE 1.5 an input of 15 becomes 22, not 23.
	 */
	public static int GetXScale(int X)	//得到横坐标实际像素位置
	{
    	return (int)(X * X_SCALE);
    }
	
	public static float GetXScale(float X)	//得到横坐标实际像素位置
	{
    	return X_SCALE * X;
    }
	
	public static int GetYScale(int Y)		//得到纵坐标实际像素位置 
	{
    	return (int)(Y * Y_SCALE);
    }
	
	public static float GetYScale(float Y)	//得到纵坐标实际像素位置 
	{
    	return Y_SCALE * Y;
    }
	
	public static void SetMobilePath(String strFilePath)	//设置手机存储路径
	{
		MOBILE_STORAGE = strFilePath;
	}
	
	public static boolean FileExist(String strPath)			//判断文件是否存在
	{
		File pFileDir = new File(strPath);
		return pFileDir.exists();
	}
	
	/**
	 * Returns true when the path already exists, even if it is a plain file. mkdir creates only
	 * the last level, which is why callers create the "Monitor" folder before any folder inside
	 * it.
	 */
	public static boolean CreateDirectory(String strPath)	//创建文件路径
	{
		File pFileDir = new File(strPath);
		if(pFileDir.exists())
		{
			return true;
		}
		return pFileDir.mkdir();
	}
	
	/**
	 * Returns MOBILE_STORAGE/Monitor/IPC/<value of Time.GetSecondsFrom1970()>.properties, or null
	 * if a folder cannot be created. If that value repeats, the name repeats and a later save
	 * overwrites the earlier file.
	 */
	public static String GetPropsPath()	//得到文件列表存放路径
	{
		String strPath = MOBILE_STORAGE;
		strPath += (SEP_CHARACTER + SOFTWARENAME);
		if(!CreateDirectory(strPath))
		{
			strPath = null;
		}
		else
		{
			strPath += (SEP_CHARACTER + CHANNELREMEMBER);
			if(!CreateDirectory(strPath))
			{
				strPath = null;
			}
			else
			{
				strPath += (SEP_CHARACTER + String.valueOf(Time.GetSecondsFrom1970()) + ".properties");
			}
		}
		return strPath;
	}
	
	/**
	 * Same folder chain as GetPropsPath, but the file name is fixed, so each caller gets the same
	 * path.
	 */
	public static String GetH264FilePath()	//得到文件列表存放路径
	{
		String strPath = MOBILE_STORAGE;
		strPath += (SEP_CHARACTER + SOFTWARENAME);  
		if(!CreateDirectory(strPath))
		{
			strPath = null;
		}
		else
		{
			strPath += (SEP_CHARACTER + CHANNELREMEMBER); 
			if(!CreateDirectory(strPath))
			{
				strPath = null;
			}
			else
			{
				strPath += "/123.264";
			}
		}
		return strPath;
	}
	
	/**
	 * Looks in the app's private files through the context, not in MOBILE_STORAGE. A missing file
	 * throws FileNotFoundException, which is an IOException, so the result is false and a stack
	 * trace is printed.
	 */
	public static boolean CheckADFileExist(String strFileName)	//检查广告文件是否存在
	{
		boolean bRetValue = false;
		try
		{
			InputStream iInputStream = m_GlobalContext.openFileInput(strFileName);
			iInputStream.close();
			bRetValue = true;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return bRetValue;
	}
	
	public static String GetADListFilePath()	//广告配置文件
	{
		String strPath = MOBILE_STORAGE;
		strPath += (SEP_CHARACTER + SOFTWARENAME); 
		if(!CreateDirectory(strPath))
		{
			strPath = null;
		}
		else
		{
			strPath += (SEP_CHARACTER + "ADList"); 
			if(!CreateDirectory(strPath))
			{
				strPath = null;
			}
			else
			{
				strPath += (SEP_CHARACTER + "AD.properties");
			}
		}
		return strPath;
	}
	
	/**
	 * Picks external storage when StorageCheck reports it available, otherwise MOBILE_STORAGE, and
	 * creates Monitor/CaptureFile there. A failed mkdir makes the result null.
	 */
	public static String CreateCaptureFilePath()	//创建截图文件保存路径
	{
		String strPath = "";
		if (StorageCheck.externalMemoryAvailable()) 
		{
			strPath = Environment.getExternalStorageDirectory().toString();
		} 
		else 
		{
			strPath = MOBILE_STORAGE;
		}
    	
		strPath += (SEP_CHARACTER + SOFTWARENAME);
		if(!CreateDirectory(strPath))
		{
			strPath = null;
		}
		else
		{
			strPath += (SEP_CHARACTER + CAPTURE);
			if(!CreateDirectory(strPath))
			{
				strPath = null;
			}
			else
			{
				// The returned name starts from m_strCaptureFile, then adds a timestamp and
				// ".jpg".
				strPath = m_strCaptureFile + SEP_CHARACTER + String.valueOf(Time.GetSecondsFrom1970());
				strPath += GlobalDefine.CAPTUREFORMAT;
			}
		}
		return strPath;
	}
	
	/**
	 * Same storage choice and folder steps as CreateCaptureFilePath, using the RecordFile folder
	 * and the ".mp4" suffix.
	 */
	public static String CreateRecordFilePath()	//创建录像文件保存路径
	{
		String strPath = "";
		if (StorageCheck.externalMemoryAvailable()) 
		{
			strPath = Environment.getExternalStorageDirectory().toString();
		} 
		else 
		{
			strPath = MOBILE_STORAGE;
		}
    	
		strPath += (SEP_CHARACTER + SOFTWARENAME);
		if(!CreateDirectory(strPath))
		{
			strPath = null;
		}
		else
		{
			strPath += (SEP_CHARACTER + RECORD);
			if(!CreateDirectory(strPath))
			{
				strPath = null;
			}
			else
			{
				strPath = m_strRecordFile + SEP_CHARACTER + String.valueOf(Time.GetSecondsFrom1970());
				strPath += GlobalDefine.RECORDFORMAT;
			}
		}
		return strPath;
	}
	
	/**
	 * A null path returns false without touching the file. Any write error is printed and also
	 * returns false, so callers only need the boolean.
	 */
	public static boolean SaveProp(String strPropPath, Properties iProps)	//保存Properties文件
	{
		boolean bSaved = false;
		if(null != strPropPath)
		{
			try 
			{
				OutputStream iOutputStream = new FileOutputStream(strPropPath);
				iProps.store(iOutputStream,"");
				iOutputStream.close();
				bSaved = true;
			} 
			catch (FileNotFoundException e) 
			{
				System.out.println("Write configure file failed");
			} 
			catch (IOException e) 
			{
				System.out.println("Write props to OutputStream failed");
			}
		}
		return bSaved;
	}
	
	/**
	 * Writes the five fields to MOBILE_STORAGE/Monitor/Configure/Configure.properties. The key
	 * names must stay identical to the ones ReadConfigure looks up.
	 */
	public static boolean SaveConfigure()	//保存配置
	{
		boolean bSaved = false;
		
		String strPath = MOBILE_STORAGE;
		strPath += (SEP_CHARACTER + SOFTWARENAME);
		if(CreateDirectory(strPath))
		{
			strPath += (SEP_CHARACTER + "Configure");
			if(CreateDirectory(strPath))
			{
				strPath += (SEP_CHARACTER + "Configure.properties");
				Properties iProp = new Properties();
				iProp.put("Username", m_strUsername);
				iProp.put("Password", m_strPassword);
				iProp.put("DevicID", m_strDeviceID);
				iProp.put("CaptureFile", m_strCaptureFile);
				iProp.put("RecordFile", m_strRecordFile);
				
				bSaved = SaveProp(strPath, iProp);
			}
		}
		return bSaved;
	}
	
	/**
	 * Reads the file that SaveConfigure writes. A key missing from the file makes getProperty
	 * return null, so the matching field becomes null, not "". A missing file leaves every field
	 * unchanged and returns false.
	 */
	public static boolean ReadConfigure()	//读取配置
	{
		boolean bLoaded = false;
		
		String strPath = MOBILE_STORAGE;
		strPath += (SEP_CHARACTER + SOFTWARENAME);
		if(CreateDirectory(strPath))
		{
			strPath += (SEP_CHARACTER + "Configure");
			if(CreateDirectory(strPath))
			{
				strPath += (SEP_CHARACTER + "Configure.properties");
				Properties props = new Properties();
		    	
		    	try 
		    	{
					InputStream iInputStream = new FileInputStream(strPath);
					props.load(iInputStream);
					iInputStream.close();
			    	
			    	SetUsername(props.getProperty("Username"));
			    	SetPassword(props.getProperty("Password"));
			    	SetDeviceID(props.getProperty("DevicID"));
			    	SetCaptureFile(props.getProperty("CaptureFile"));
			    	SetRecordFile(props.getProperty("RecordFile"));
			    	
					bLoaded = true;
				}
		    	catch (FileNotFoundException e) 
				{
					System.out.println("Read configure file failed");
				}
		    	catch (IOException e) 
				{
					System.out.println("Load props from InputStream failed");
				}
			}
		}
		return bLoaded;
	}
	
	/**
	 * Loads every file in the Monitor/IPC folder that GetPropsPath names. Files that cannot be
	 * read are skipped, and listFiles returning null gives an empty list. The result is null only
	 * when a folder cannot be created.
	 */
	public static ArrayList<Properties> GetPropsList()	//得到全部Properties文件
	{
		ArrayList<Properties> iReturnArray = new ArrayList<Properties>();
		String strPath = MOBILE_STORAGE;
		strPath += (SEP_CHARACTER + SOFTWARENAME); 
		if(!CreateDirectory(strPath))
		{
			iReturnArray = null;
		}
		else
		{
			strPath += (SEP_CHARACTER + CHANNELREMEMBER); 
			if(!CreateDirectory(strPath))
			{
				iReturnArray = null;
			}
			else
			{
				strPath += SEP_CHARACTER;
				File dir = new File(strPath);
				File[] files = dir.listFiles();
				if (files != null) 
				{  
					for (int i = 0; i < files.length; i++) 
					{  
						String strFileName = files[i].getAbsolutePath();  
						Properties props = new Properties();
						
						try 
						{
							InputStream iInputStream = new FileInputStream(strFileName);
							props.load(iInputStream);
							iInputStream.close();
					    	iReturnArray.add(props);
						} 
						catch (FileNotFoundException e) 
						{
							System.out.println("Read configure file failed");
						} 
						catch (IOException e) 
						{
							System.out.println("Load props from InputStream failed");
						}
					}  
				}  
			}
		}
		return iReturnArray;
	}
	
	public static void SetUsername(String strUsername)	//设置用户名
	{
		m_strUsername = strUsername;
	}
	
	public static void SetPassword(String strPassword)	//设置密码
	{
		m_strPassword = strPassword;
	}
	
	public static void SetDeviceID(String strDeviceID)	//设置设备号
	{
		m_strDeviceID = strDeviceID;
	}
	
	public static void SetCaptureFile(String strCaptureFile)	//设置截图文件夹路径
	{
		m_strCaptureFile = strCaptureFile;
	}
	
	public static void SetRecordFile(String strRecordFile)		//设置录像文件夹路径
	{
		m_strRecordFile = strRecordFile;
	}
	
	public static String LongIP2String(long ip)	//将Ip地址转化为字符串
	{
		int[] iInt = new int[4];    
        iInt[0] = (int) ((ip >> 24) & 0xff);    
        iInt[1] = (int) ((ip >> 16) & 0xff);    
        iInt[2] = (int) ((ip >> 8) & 0xff);    
        iInt[3] = (int) (ip & 0xff);    
        String strIP = Integer.toString(iInt[0]) + "." + Integer.toString(iInt[1]) + "." + Integer.toString(iInt[2]) + "." + Integer.toString(iInt[3]);    
        return strIP;
	}
}
