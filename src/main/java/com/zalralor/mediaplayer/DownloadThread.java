/*
 * Streams the item's music URL into a GUID-named .mp3 in the app cache on a background thread, and
 * posts the callback to the handler once enough bytes are written for playback to start. Another
 * thread may call done() to stop the copy, while getPath and getFd expose the file as it is still
 * being written.
 */
package com.zalralor.mediaplayer;

import android.content.Context;
import android.os.Handler;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

import net.manageapps.ENTER.R;

public class DownloadThread extends Thread {
    public final static String  TAG = DownloadThread.class.getName();
    public final static String  SAVE_DIR = "/livestream";
    /**
     * 160000 bytes; if the whole body is smaller than this, the callback is never posted.
     */
    public final static int     BUFFER_BEFORE_PLAY = 10000 * 16;
    
    private File            file;
    private File            dir;
    /**
     * Volatile so that a done() call from another thread is seen by the loop in run.
     */
    private volatile boolean done = false;
    private boolean         notified = false;
    private Runnable        callback;
    private String          fileName;
    private URLConnection   connection;
    private Context         context;
    private DataRow         item;
    private Handler         handler;
    private long            currPos;

    public DownloadThread(Context context, Handler handler, DataRow item, Runnable callback) {
        super( Strings.build(TAG, "->", "constructor") );
        
        this.callback   = callback;
        this.context    = context;
        this.item       = item;
        this.handler    = handler;
        
        // Called before start(), so getPath is usable as soon as the thread object exists.
        connection = HttpClient.get().makeUrlConnection( this.item.getValue(R.string.K_MUSIC_URL) );
        buildFileName();
    }
    
    @Override
    public void run() {
        android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_BACKGROUND );
        
        try {
            FileOutputStream output = new FileOutputStream(file);
            
            byte data[] = new byte[1024];
            int count;
            InputStream is = connection.getInputStream();
            while ((count = is.read(data)) != -1) {
                // Checked after each read, so the chunk just read is dropped when stopping.
                if (done) { break; }
                output.write(data, 0, count);
                currPos += count;
                // Notify once enough data has been buffered to start playback
                if (currPos >= BUFFER_BEFORE_PLAY && !notified) {
                    // The callback runs on the handler's thread one second later, not on this
                    // download thread.
                    handler.postDelayed(callback, 1000);
                    notified = true;
                }
            }
            
            is.close();
            output.close();
            output.flush();
        } catch (Exception e) {
            L.e(TAG, "", e);
        }
        
        // Reached on normal end, on stop and after a logged failure, so isDone becomes true in
        // each case.
        done();
    }
    
    public void buildFileName(){
        // A repeated GUID gives the same file, which the FileOutputStream in run truncates and
        // rewrites.
        fileName = this.item.getValue(R.string.K_GUID) +  ".mp3";
        dir = new File(this.context.getCacheDir() + SAVE_DIR);
        
        dir.mkdirs();
        
        file = new File(dir.getAbsolutePath(), fileName);
    }
    
    public void done(){
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public FileDescriptor getFd(){
        FileDescriptor fd = null;
        
        try {
            FileInputStream fis = new FileInputStream(file);
            // The stream stays open, so the descriptor is valid for playback.
            fd = fis.getFD();
            
        } catch(Exception e) {
            L.e(TAG, "", e);
        }
        
        return fd;
    }
    
}
