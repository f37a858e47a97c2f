/*
 * Backs up and restores the emulation libraries, shader files and default shared preferences as
 * one zip archive, each job on an AsyncTask. createBackup and restoreBackup build an inner task
 * and start it through go. The task shows a non-cancelable dialog, does the file work in
 * doInBackground, and hands a numeric status to onPostExecute, which reports it through okMessage.
 * The static inProgress flag marks the span from start to report.
 */
package eu.chainfire.cf3d;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Backup {
	/**
	 * Shared by both task kinds and every Backup instance; set in onPreExecute, cleared in
	 * onPostExecute.
	 */
	public static boolean inProgress = false;

	public class AsyncBackup extends AsyncTask<Integer, Integer, Integer> {
		private ProgressDialog dialog = null;
		private Handler handler = null;
		private Context context = null;
		private String filename = null;

		/**
		 * Fields are set before execute because onPreExecute reads context; AsyncTask runs an
		 * instance only once, so each job needs a new task.
		 */
		public void go(Context c, Handler h, String f) {
			handler = h;
			context = c;
			filename = f;
			execute();
		}

		/**
		 * Posts through the handler instead of touching the dialog from the worker thread; the
		 * fixed first line stays and the message follows after a blank line.
		 */
		protected void updateMessage(String message) {
			class UpdateRunnable implements Runnable {
				public String message = "";

				public void run() {
					if (dialog != null) {
						dialog.setMessage("正在创建备份...\n\n" + message);
					}
				}
			}

			UpdateRunnable r = new UpdateRunnable();
			r.message = message;

			handler.post(r);
		}

		protected void onPreExecute() {
			inProgress = true;
			dialog = new ProgressDialog(context);
			dialog.setTitle("备份");
			dialog.setMessage("正在创建备份...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}
		
		/**
		 * Writes one file as a flat entry named shortfilename; any exception gives false so the
		 * caller can stop.
		 */
		private boolean zip(String fullfilename, String shortfilename, ZipOutputStream zos) {
			try {
				int read;
			    byte[] bytes = new byte[16384];
			    ZipEntry entry = new ZipEntry(shortfilename);
			    zos.putNextEntry(entry);
			    FileInputStream fis = new FileInputStream(fullfilename);
			    while ((read = fis.read(bytes)) != -1) {
			    	zos.write(bytes, 0, read);
			    }
			    fis.close();
			    zos.closeEntry();
			    return true;
			} catch (Exception ex) {
			}
		    return false;
		}
		
		/**
		 * Matches names case-insensitively against both filters, and a null filter matches all;
		 * e.g. "libGLEMU_" and ".so" take libGLEMU_x.SO but not GLEMU_x.so. A missing folder
		 * counts as success, and the first failed file returns false.
		 */
		private boolean zipFiles(String folder, String startsWith, String endsWith, ZipOutputStream zos) {
			boolean ret = true;
			File dir = new File("/data/data/eu.chainfire.cf3d/files/" + folder);
			if ((dir == null) || !dir.exists() || !dir.isDirectory()) return ret;
			File[] files = dir.listFiles();
			if (files == null) return ret;
			for (File f : files) {
				if (
						((startsWith == null) || f.getName().toLowerCase().startsWith(startsWith.toLowerCase())) &&
						((endsWith == null) || f.getName().toLowerCase().endsWith(endsWith.toLowerCase()))			
						) {

					ret = zip(f.getAbsolutePath(), f.getName(), zos);
					if (!ret) return ret;
				}
			}
			return ret;
		}
		
		private boolean saveSettings(ZipOutputStream zos) {
			try {
				ZipEntry entry = new ZipEntry("settings.txt");
			    zos.putNextEntry(entry);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				Map<String, ?> allPrefs = prefs.getAll();
				Set<String> keys = allPrefs.keySet();
				for (String key : keys) {
					Object pref = allPrefs.get(key);
					// One line per preference as key::class=value, e.g.
					// plugin::java.lang.String=none; AsyncRestore parses this back but only
					// recreates String, Integer and Boolean values.
					String data = key + "::" + pref.getClass().getName() + "=" + String.valueOf(pref) + '\n';
					zos.write(data.getBytes());
				}
				zos.closeEntry();
			    return true;
			} catch (Exception ex) {
			}
		    return false;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			ZipOutputStream zos = null;

			try {
			    OutputStream fs = new FileOutputStream(filename);
		        zos = new ZipOutputStream(new BufferedOutputStream(fs));
			} catch (Exception ex) {
				return 1;
			}

			try {
				if (!zipFiles("", "libGLEMU_", ".so", zos)) return 3;
				if (!zipFiles("shaders/", null, ".shader", zos)) return 4;
				if (!saveSettings(zos)) return 5;
			} finally {
				try {
					zos.close();
				} catch (Exception ex) {
					return 2;
				}
			}
			return 0;
		}

		protected void onPostExecute(Integer result) {
			inProgress = false;
			dialog.dismiss();
			if (result == 0) {
				okMessage(context, "备份完成", "备份");
			} else {
				// Cleanup aborted Backup
				new File(filename).delete();

				okMessage(context, "创建备份时发生错误 #" + result, "备份");
			}
		}
	}

	public class AsyncRestore extends AsyncTask<Integer, Integer, Integer> {
		private ProgressDialog dialog = null;
		private Handler handler = null;
		private Context context = null;
		private String filename = null;

		public void go(Context c, Handler h, String f) {
			handler = h;
			context = c;
			filename = f;
			execute();
		}

		protected void updateMessage(String message) {
			class UpdateRunnable implements Runnable {
				public String message = "";

				public void run() {
					if (dialog != null) {
						dialog.setMessage("正在还原备份...\n\n" + message);
					}
				}
			}

			UpdateRunnable r = new UpdateRunnable();
			r.message = message;

			handler.post(r);
		}

		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setTitle("还原");
			dialog.setMessage("正在还原备份...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
			inProgress = true;
		}
		
		/**
		 * Same filters as zipFiles; clearing old libraries and shaders first means files absent
		 * from the archive do not survive a restore. Delete failures are ignored.
		 */
		private void deleteFiles(String folder, String startsWith, String endsWith) {
			File dir = new File("/data/data/eu.chainfire.cf3d/files/" + folder);
			if ((dir == null) || !dir.exists() || !dir.isDirectory()) return;
			File[] files = dir.listFiles();
			if (files == null) return;
			for (File f : files) {
				if (
						((startsWith == null) || f.getName().toLowerCase().startsWith(startsWith.toLowerCase())) &&
						((endsWith == null) || f.getName().toLowerCase().endsWith(endsWith.toLowerCase()))			
						) {

					f.delete();
				}
			}
		}
		
		/**
		 * Reads the whole stream with the default charset and closes it; a null stream yields "".
		 */
		public String convertStreamToString(InputStream is) throws IOException {
		    if (is != null) {
		        Writer writer = new StringWriter();
		        char[] buffer = new char[1024];
		        try {
		            Reader reader = new BufferedReader(new InputStreamReader(is));
		            int n;
		            while ((n = reader.read(buffer)) != -1) {
		                writer.write(buffer, 0, n);
		            }
		        } finally {
		            is.close();
		        }
		        return writer.toString();
		    } else {        
		        return "";
		    }
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			InputStream is = null;
			ZipFile zipFile = null;
			byte[] bytes = new byte[16384];
			int read;
			
			context.getFilesDir();
			// Creates the target folders and opens their permissions through SuperUser.executeSU,
			// so the writes below have somewhere to go.
			SuperUser.executeSU(new String[]{"mkdir /data/data/eu.chainfire.cf3d/files",
					"mkdir /data/data/eu.chainfire.cf3d/files/shaders",
					"chmod 755 /data/data/eu.chainfire.cf3d/files",
					"chmod 755 /data/data/eu.chainfire.cf3d/files/shaders"});

			try {
		        zipFile = new ZipFile(filename);
			} catch (Exception ex) {
				return 1;
			}

			try {
				deleteFiles("", "libGLEMU_", ".so");
				deleteFiles("shaders/", null, ".shader");

		        for (ZipEntry entry : Collections.list(zipFile.entries())) {
		        	// entries are plain file names; never write outside the target folders
		        	if (entry.getName().indexOf('/') > -1) continue;

		        	// Routing by name: a libGLEMU_ prefix goes to files/, a .shader suffix to
		        	// shaders/, settings.txt to the preferences, and anything else is skipped;
		        	// libGLEMU_x.shader takes the first branch.
		        	if (entry.getName().toLowerCase().startsWith("libGLEMU_".toLowerCase())) {
		        		String targetfile = "/data/data/eu.chainfire.cf3d/files/" + entry.getName();
		        		File dst = new File(targetfile);
	        			// If the old file still exists after delete, the restore stops with 3
	        			// rather than writing over it.
	        			if (dst.exists()) {
	        				dst.delete();
	        			}
	        			dst = new File(targetfile);
	        			if (dst.exists()) {
	        				return 3;
	        			}
	        			is = zipFile.getInputStream(entry);
		        		OutputStream fs = new FileOutputStream(targetfile);
		        		try {
			        	do {
			        		if ((read = is.read(bytes, 0, bytes.length)) > 0) {
			        			fs.write(bytes, 0, read);
			        		}
			        	} while (read != -1);
		        		} finally {
					    is.close();
					    fs.close();
		        		}
					    // Each single quote becomes '\'' so the path stays one quoted shell word.
					    SuperUser.executeSU("chmod 644 '" + targetfile.replace("'", "'\\''") + "'");
					    
		        	} else if (entry.getName().toLowerCase().endsWith(".shader".toLowerCase())) {
		        		String targetfile = "/data/data/eu.chainfire.cf3d/files/shaders/" + entry.getName();
		        		File dst = new File(targetfile);
	        			if (dst.exists()) {
	        				dst.delete();
	        			}
	        			dst = new File(targetfile);
	        			if (dst.exists()) {
	        				return 3;
	        			}
	        			is = zipFile.getInputStream(entry);
		        		OutputStream fs = new FileOutputStream(targetfile);
		        		try {
			        	do {
			        		if ((read = is.read(bytes, 0, bytes.length)) > 0) {
			        			fs.write(bytes, 0, read);
			        		}
			        	} while (read != -1);
		        		} finally {
					    is.close();
					    fs.close();
		        		}
					    SuperUser.executeSU("chmod 644 '" + targetfile.replace("'", "'\\''") + "'");

					} else if (entry.getName().toLowerCase().equals("settings.txt".toLowerCase())) {
			        	// Removals and loaded values share one editor, so keys missing from the
			        	// backup are gone after commit; this happens only when the archive holds
			        	// settings.txt.
			        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						Set<String> keys = prefs.getAll().keySet();
						SharedPreferences.Editor edit = prefs.edit();

						for (String key : keys) {
							edit.remove(key);
						}

			        	is = zipFile.getInputStream(entry);
			        	String filedata = convertStreamToString(is);
						String line;
					    is.close();

						// Only text up to the last newline is parsed; saveSettings ends every line
						// with one.
						while (filedata.indexOf('\n') > -1) {
				        	line = filedata.substring(0, filedata.indexOf('\n'));
				        	filedata = filedata.substring(filedata.indexOf('\n') + 1);
				        	
				        	// Name is before the first ::, type runs up to the next =, value is
				        	// the rest, so a value may itself contain =.
				        	if ((line.indexOf("::") > -1) && (line.indexOf("=") > -1)) {
					        	String varName = line.substring(0, line.indexOf("::"));
					        	line = line.substring(line.indexOf("::") + 2);
					        	String varType = line.substring(0, line.indexOf("="));
					        	String varValue = line.substring(line.indexOf("=") + 1);
					        	
					        	if (varType.equals("java.lang.String")) {
				        			edit.putString(varName, varValue);
				        		} else if (varType.equals("java.lang.Integer")) {
				        			// A bad integer throws and ends with 2 before commit, so
				        			// stored preferences stay unchanged while files already
				        			// extracted remain.
				        			edit.putInt(varName, Integer.parseInt(varValue));
				        		} else if (varType.equals("java.lang.Boolean")) {
				        			edit.putBoolean(varName, Boolean.parseBoolean(varValue));
				        		}
				        	}
				        }						
						edit.commit();
					}
		        }
			} catch (Exception ex) {
				return 2;
			} finally {
				try {
					zipFile.close();
				} catch (Exception ex) {
				}
			}

			CF3D.afterRestore(context);
			
			return 0;
		}

		protected void onPostExecute(Integer result) {
			inProgress = false;
			dialog.dismiss();
			if (result == 0) {
				okMessage(context, "还原完成", "还原");
			} else {
				okMessage(context, "还原备份时发生错误 #" + result, "还原");
			}
		}
	}

	/**
	 * context must be a MainActivity or the cast throws; the button relaunches the backup_restore
	 * screen and finishes the current activity.
	 */
	private void okMessage(Context context, String msg, String title) {
		final MainActivity act = (MainActivity) context;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
		.setMessage(msg)
		.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				act.launchSelf("backup_restore");
				act.finish();
			}
		});

		try {
			builder.show();
		} catch (Exception ex) {
		}
	}

	/**
	 * Only the positive button deletes the file and relaunches; context must be a MainActivity.
	 */
	public void deleteBackup(Context context, String filename) {
		final MainActivity act = (MainActivity) context;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("删除备份？")
		.setPositiveButton("删除",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new File(filename).delete();
				act.launchSelf("backup_restore");
				act.finish();
			}
		}).setNegativeButton("取消", null);

		try {
			builder.show();
		} catch (Exception ex) {
		}
	}

	public void createBackup(Context context, Handler handler, String filename) {
		AsyncBackup backup = new AsyncBackup();
		backup.go(context, handler, filename);
	}

	public void restoreBackup(Context context, Handler handler, String filename) {
		AsyncRestore restore = new AsyncRestore();
		restore.go(context, handler, filename);
	}
}
