/*
 * Helpers for a game SDK that check whether a community companion app is installed, launch it with
 * the game id, token and server address, or install it from an APK bundled in assets. Installation
 * runs through the static mHandler. Background work posts message 0 to show a progress dialog,
 * then message 1 or 2 to dismiss it and open the system package installer, so mProgress is state
 * shared across those messages. Other methods compare a game key against the MD5 of the package
 * name, scan installed packages, measure free storage and test whether this app's task is in
 * front.
 */
package cn.egame.terminal.snsforgame.utils;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.operators.OperatorLog;
import cn.egame.terminal.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

/**
 * 该类功能为社区组件有关操作的集合
 * 
 */

public class EgameSnsUtils {

	/**
	 * Created and shown by message 0, then dismissed and cleared by message 1 or 2; a 1 or 2
	 * arriving without an earlier 0 just skips the dismiss.
	 */
	private static ProgressDialog mProgress;
	/**
	 * Directory on external storage where moveapkToSdDir places its copy; it is computed once when
	 * the class loads.
	 */
	private static String PATH = android.os.Environment.getExternalStorageDirectory() + "/platform/";
	public static final String		APK_NAME		= "egame.terminal.snsplatform.jet";
	public static final String		NEW_APK_NAME	= "egame.terminal.snsplatform.apk";
	private static String[] PACKAGE_NAMES = { "cn.mc1.sq", "cn.maocai.gameki11er",
			"pj.ishuaji.cheat", "cn.mc.sq"};
	
	/**
	 * Bound to the looper of the thread that first loads this class, so handleMessage runs there
	 * even when intentSnsApp's worker thread sends the messages. Every message must carry a
	 * Context in obj.
	 */
	static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 0:
						Context context0 = (Context) msg.obj;
						mProgress = new ProgressDialog(context0);
						mProgress.setMessage("社区应用安装准备中，请稍候");
						mProgress.setCancelable(false);
						mProgress.show();
						break;
					case 1:
						try {
							if (mProgress != null) {
								mProgress.dismiss();
								mProgress = null;
							}
						} catch (Exception e) {
							Trace.w("SNS_SDK", e.getLocalizedMessage());
						}
						Context context1 = (Context) msg.obj;
						// Must match the path that intentSnsApp's worker writes with
						// retrieveApkFromAssets; the installer is opened whether or not that copy
						// succeeded.
						String ff = context1.getCacheDir().getAbsolutePath() + "/" + "temp.apk";
						// The file sits in the app's private cache directory, so mode 644 is set
						// to let other users read it.
						chmod("644", ff);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK lets startActivity work when the Context is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse("file://" + ff), "application/vnd.android.package-archive");
						context1.startActivity(intent);
						break;
					case 2:
						try {
							if (mProgress != null) {
								mProgress.dismiss();
								mProgress = null;
							}
						} catch (Exception e) {
							Trace.w("SNS_SDK", e.getLocalizedMessage());
						}
						Context context2 = (Context) msg.obj;
						// This is the file that moveapkToSdDir writes; no NEW_TASK flag is added
						// here, so context2 needs to be an Activity.
						String fileName = PATH + APK_NAME;
						Intent intent2 = new Intent(Intent.ACTION_VIEW);
						intent2.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
						context2.startActivity(intent2);
						break;
				}
			} catch (Exception e) {
				// Any failure here, such as obj not holding a Context or a dialog on a finished
				// activity, is only logged.
				Trace.w("SNS_SDK", e.getLocalizedMessage());
			}
		}
	};
	
	/**
	 * 验证gameKey是否与当前应用包名的md5一致
	 * 
	 * @param context
	 * @param gameKey
	 * @return
	 */
	public static boolean checkGameKey(Context context, String gameKey) {
		// The expected key is the lowercase hex MD5 of this app's package name. A null gameKey
		// throws, while a null hash from encrypt just gives false.
		String pkgName = context.getPackageName();
		String key = encrypt(pkgName);
		return gameKey.equals(key);
	}

	/**
	 * md5加密
	 * 
	 * @param str
	 * @return
	 */
	public static String encrypt(String str) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			StringBuffer sbuf = new StringBuffer();
			// Hashes the bytes of the string in the platform default charset.
			md5.update(str.getBytes());
			
			byte b[] = md5.digest();
			int i;
			for (int k = 0; k < b.length; k++) {
				// Java bytes are signed, so 256 is added to negatives: byte -1 becomes 255 and
				// prints as ff.
				i = b[k];
				if (i < 0)
					i += 256;
				String tmp = Integer.toHexString(i);
				// A single hex digit gets a leading zero, so 10 prints as 0a and the 16-byte
				// digest always gives 32 characters.
				if (tmp.length() == 1)
					sbuf.append("0");
				sbuf.append(tmp);
			}
			
			return sbuf.toString();
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
			// Returned on any failure, including a null str.
			return null;
		}
	}
	
	/**
	 * 检测包名为packageName是否安装在手机上
	 * 
	 * @param context
	 * @param packageName
	 *            包名
	 * @return true 安装，反之false
	 */

	public static boolean isInstallApk(Context context, String packageName) {
		boolean flag = false;
		try {
			PackageManager pm = context.getPackageManager();
			// Flag 0 asks for basic package info only; the loop stops at the first matching name.
			List<PackageInfo> packages = pm.getInstalledPackages(0);

			for (PackageInfo pi : packages) {
				if (pi.packageName.equals(packageName)) {
					flag = true;
					break;
				}
			}
			return flag;
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
			// Any exception leaves the result false.
			return flag;
		}
	}

	/**
	 * 仅仅启动包名为packagename的应用
	 * 
	 * @param context
	 * @param packageName
	 *            包名
	 */

	public static void intentApk(Context context, String packageName) {

		PackageManager packageManager = context.getPackageManager();
		// Returns null when the package has no launchable activity; startActivity then throws, and
		// this method does not catch it.
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		context.startActivity(intent);

	}

	/**
	 * 通过隐式Intent启动社区应用的主界面,并传入bundle对象及服务器地址
	 * 
	 * @param context
	 */
	public static void intentApk(Context context, String packageName, String className, Bundle bundle) {
		// Resolved by action and the egamesns URI, with setPackage limiting the match to
		// packageName.
		Intent i = new Intent("cn.egame.terminal.snsplatform.Main", Uri.parse("egamesns://mainActivity"));
		i.setPackage(packageName);

		if (bundle != null) {
			i.putExtras(bundle);
		}
		// Put after the caller's extras, so it replaces any server_url already in bundle.
		i.putExtra("server_url", UrlConfig.IP);
		context.startActivity(i);

	}

	/**
	 * 普通跳转sns
	 */
	public static void startSnsAppNormal(Context context) {
		Bundle bundle = new Bundle();
		bundle.putInt("gid", EgameSns.gameId);
		bundle.putInt("index", 2);
		// The token is passed only when one has been set.
		if (!TextUtils.isEmpty(EgameSns.accessToken)) {
			bundle.putString("token", EgameSns.accessToken);
		}
		intentSnsApp(context, "cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup", bundle);
	}

	/**
	 * 跳转到蚂蚁屋，如果没有安装蚂蚁屋则提示安装
	 * 
	 * @param context
	 * @param className
	 * @param bundle
	 */
	public static void intentSnsApp(final Context context, final String className, final Bundle bundle) {
		// If the companion app is installed it is launched directly; otherwise the user is asked
		// whether to install it from the bundled APK.
		if (isInstallApk(context, "cn.egame.terminal.snsplatform")) {
			intentApk(context, "cn.egame.terminal.snsplatform", className, bundle);
		} else {
			EgameSnsViewUtils.showDialog(
					context,
					"提示信息",
					"使用该功能需要安装蚂蚁屋社区组件。游戏排行、动态、更多玩家、更多游戏尽在蚂蚁屋游戏社区，（无需流量）是否立刻安装",
					"确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The asset copy runs off the main thread, while the dialog and the
							// installer go through mHandler, which gets message 0 before the copy
							// and message 1 after it.
							new Thread(new Runnable() {
								public void run() {
									mHandler.sendMessage(mHandler.obtainMessage(0, context));
									File file = context.getCacheDir();
									String toFileName = file.getAbsolutePath() + "/" + "temp.apk";
									retrieveApkFromAssets(context, APK_NAME, toFileName);
									mHandler.sendMessage(mHandler.obtainMessage(1, context));
								}
							}).start();
							// Recorded as soon as the user confirms, before the background copy
							// has finished.
							OperatorLog.recordActionLog(context, OperatorLog.ACTION_CODE.INSTALL_SDK);

						}
					}, "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					});

		}
	}

	/**
	 * Copies an asset to path in 1 KB chunks and returns true only when the whole copy completes
	 * without an IOException.
	 */
	static boolean retrieveApkFromAssets(Context context, String fileName, String path) {
		boolean bRet = false;
		try {
			InputStream is = context.getAssets().open(fileName);
			File file = new File(path);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			// read returns -1 at the end of the stream, so the loop stops there.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			bRet = true;
		} catch (IOException e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}
		return bRet;
	}

	/**
	 * 将assets目录中的社区安装包复制到SD卡并发起安装
	 * 
	 * @param context
	 */

	public static void moveapkToSdDir(final Context context) {

		// 如果有SD卡，并可见
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			System.out.println("可用内存:" + StorageUtil.getAvailableExternalMemorySize() + "文件大小:" + getFireSize(context));
			// Both sides are whole MB after integer division. A 3.9 MB asset counts as 3, so 4 MB
			// of free space is enough.
			if (StorageUtil.getAvailableExternalMemorySize() / 1024 / 1024> EgameSnsUtils.getFireSize(context)) {
				// A file that already exists is reused without checking its contents, and message
				// 2 opens the installer at once.
				if (!isFileExists(PATH + APK_NAME)) {
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						is = context.getAssets().open(APK_NAME);
						File file = new File(PATH);
						if (!file.exists()) {
							file.mkdirs();
						}
						File file_apk = new File(PATH + APK_NAME);
						if (!file_apk.exists()) {
							file_apk.createNewFile();
						}
						byte[] b = new byte[1024 * 5];
						fos = new FileOutputStream(PATH + APK_NAME);
						int byteRead = 0;
						// Copies 5 KB at a time until read returns -1.
						while ((byteRead = is.read(b)) > -1) {
							fos.write(b, 0, byteRead);
						}
						System.out.println("复制成功");
						// Message 2 opens the installer on PATH + APK_NAME. It also dismisses
						// mProgress, but nothing on this path shows it.
						mHandler.sendMessage(mHandler.obtainMessage(2, context));
					} catch (Exception e) {
						System.out.println("复制失败");
						Trace.w("SNS_SDK", e.getLocalizedMessage());
					} finally {
						try {
							if (is != null) {
								is.close();
							}
							if (fos != null) {
								fos.close();
							}

						} catch (IOException e) {

							Trace.w("SNS_SDK", e.getLocalizedMessage());
						}
					}
				} else {
					System.out.println("文件已经存在");
					mHandler.sendMessage(mHandler.obtainMessage(2, context));
				}
			} else {
				System.out.println("内存不足");
			}
		} else {
			System.out.println("无SD卡可用");
		}
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param filePath
	 *            文件路径
	 * @return true 存在 反之false
	 */
	public static boolean isFileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * 获取assets中社区安装包的大小
	 * 
	 * @param context
	 * @return Long文件大小 单位MB
	 */
	public static long getFireSize(Context context) {
		long fileLen = 0;
		try {
			InputStream is = context.getAssets().open(APK_NAME);
			// available() serves as the asset's total size. On IOException the size stays 0, so
			// the storage check passes once at least 1 MB is free.
			fileLen = is.available();
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Truncated to whole MB: 5,500,000 bytes gives 5.
		return fileLen / 1024 / 1024;

	}

	/**
	 * 获取数据分区的可用空间大小,单位MB
	 * 
	 * @param mContext
	 * @return long
	 */

	public static long getmem(Context mContext) {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free blocks times block size, in MB: 10,000 blocks of 4096 bytes are 40,960,000 bytes,
		// which gives 39.
		return (availableBlocks * blockSize) / 1024 / 1024;
	}

	public static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			// exec returns without waiting for the process to exit, and its output and exit code
			// are never read.
			runtime.exec(command);
		} catch (IOException e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}
	}

	public static void copyAssetsApk(Context context, String srcFileName, String saveFileName) {
		try {
			InputStream isAssets = context.getAssets().open(srcFileName);
			int len = 0;
			byte[] buffer = new byte[1024 * 5];
			// Writes to the app's files directory under saveFileName, which is the name
			// installCacheApk expects to find.
			FileOutputStream os = context.openFileOutput(saveFileName, Context.MODE_WORLD_READABLE);

			// Copies 5 KB chunks until read signals the end with -1.
			while (true) {
				len = isAssets.read(buffer);
				if (len == -1)
					break;
				os.write(buffer, 0, len);
			}

			os.flush();
			os.close();
			isAssets.close();
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}
	}

	public static void installCacheApk(Context context, String apkName) {
		try {
			// install CacheApk
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Builds the files-directory path from the package name; apkName must already have
			// been written there by copyAssetsApk.
			intent.setDataAndType(Uri.parse("file:///data/data/" + context.getPackageName() + "/files/" + apkName), "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}
	}
	
	/**
	 * 检查手机上是否安装了有关刷积分软件
	 * 
	 * @param context
	 * @return true 安装，反之未安装
	 */
	public static boolean isInstallDubiousApp(Context context) {
		boolean flag = false;
		// Returns true as soon as any listed package is found; each check scans the full installed
		// list again.
		for(String pkgName : PACKAGE_NAMES) {
			if(isInstallApk(context, pkgName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 判断当前应用是否处于前台
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppOnTop(Context context) {
		boolean isOnTop = false;
		// A null context is reported as being in the background.
		if(context == null) {
			return isOnTop;
		}
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is fetched, and its top activity's package is compared with
		// this app's.
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if(tasksInfo.size() > 0 && context.getPackageName().equals(tasksInfo.get(0).topActivity.getPackageName())) {
			isOnTop = true;
			Log.d("SDK", "The app is on the front.");
		} else {
			Log.d("SDK", "The app is on the background.");
		}
		return isOnTop;
	}
}
