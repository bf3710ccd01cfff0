/*
 * Appends encrypted log lines to a file on external storage, but only while the static
 * debugEnabled flag is on. The constructor finds or creates the log file when storage is mounted.
 * writeLog formats a line with formatLine, which adds a timestamp and encrypts it with DesCipher
 * under desKey as hex. It then appends the line with CRLF.
 */
package app.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileLogger {

	public static String desKey = "CHANGEME";
	public static boolean debugEnabled = false;
	public File storageDir ;
	public File logFile;
	
	public FileLogger(){
		
		// With debugging off, logFile stays null, and writeLog treats that as off too; turning the
		// flag on later does not create a file for this instance.
		if(!debugEnabled){
			return;
		}
		
		storageDir = Environment.getExternalStorageDirectory();
		// When storage is not mounted, logFile stays null and every write is skipped.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			logFile = new File(storageDir.getAbsolutePath(), "garnetix_device.log");
			if(!logFile.exists()){
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	
	public String formatLine(String content){
		
		
		try {
			content += "---------------" + TimeFormat.currentTime();
			
			return DesCipher.encryptToHex(content, desKey );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	
	public void writeLog(String content){
        if(!debugEnabled){
            return;
        }

		if(logFile == null){
			return;
		}
		
		// If encryption fails, formatLine returns null and the concatenation writes the text
		// "null".
		String line = formatLine(content) + "\r\n";
		
		RandomAccessFile  raf;
		try {
			raf = new RandomAccessFile(logFile, "rw");
			
			try {
				// Seeking to the current length makes each write an append instead of overwriting
				// the start of the file.
				raf.seek(logFile.length());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				raf.write(line.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}
}
