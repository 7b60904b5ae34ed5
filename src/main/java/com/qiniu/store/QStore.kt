/*
 * Builds path strings under internal, app-specific external and shared external storage, and turns
 * files into shareable Uris. getUriForFile on Android N and later relies on the authority that
 * only init sets, so init must run first.
 */
package com.qiniu.store

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import androidx.core.content.FileProvider
import java.io.File

object QStore {
    //FileProvider.getUriForFile时使用
    var authority: String = ""
        private set

    //系统内存
    private  const val Q_CACHE_PATH = "/q-cache-path"
    private  const val Q_FILES_PATH = "/q-files-path"

    //外部存储
    private const val Q_EXTERNAL_FILE = "/q-external-file"
    private const val Q_EXTERNAL_CACHE_PATH = "/q-external-cache-path"
    /**
     * No leading slash because getExternalFilesDir takes it as a directory name.
     */
    private const val Q_EXTERNAL_FILES_PATH = "q-external-files-path"

    fun getExternalFile(): String {
        return Environment.getExternalStorageDirectory().absolutePath + Q_EXTERNAL_FILE
    }

    /**
     * 适配android 10
     **/
    fun checkGetExternalFile(context: Context): String {
        // Above API 29 the shared storage path is returned; otherwise the app-specific external
        // files directory, with no subdirectory.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            return getExternalFile()
        }
        return getExternalFilesPath(context,null)
    }



    /**
     *@param context
     *@param type 子目录名，不存在时创建
     * */
    fun getExternalFilesPath(context: Context,type:String?): String {
        var externalFilesDir = context.getExternalFilesDir(Q_EXTERNAL_FILES_PATH).let {
            it!!.absolutePath
        }
        // A null or empty type returns the base directory; type "img" yields
        // ".../q-external-files-path/img".
        if(!TextUtils.isEmpty(type)) {
            externalFilesDir = "$externalFilesDir/$type"
            File(externalFilesDir).let {
                // mkdir makes only one level and its result is ignored, so the path is returned
                // even if creation fails.
                if(it.exists()) it else File(externalFilesDir).mkdir()
            }
        }
        return externalFilesDir
    }
    //sdcad/Android/data/applicationId/cache
    fun getExternalCachePath(context: Context): String {
        return context.externalCacheDir!!.absolutePath + Q_EXTERNAL_CACHE_PATH
    }
    //data/data/applicationId/cache
    fun getCachePath(context: Context): String {
        return context.cacheDir.absolutePath + Q_CACHE_PATH
    }

    //data/data/applicationId/files
    fun getFilesPath(context: Context): String {
        return context.filesDir.absolutePath + Q_FILES_PATH
    }
    fun getUriForFile(file: File, context: Context): Uri {
        val uri: Uri
        // From N on a FileProvider content Uri is built; older versions get a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                context.applicationContext,
                authority,
                file
            )
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    fun init(context:Context){
        // Package com.example gives authority com.example.QFileProvider.
        authority = context.packageName + "." + QFileProvider::class.java.simpleName
    }
}
