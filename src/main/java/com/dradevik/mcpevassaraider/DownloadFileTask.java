/*
 * Downloads the first map listed in the configuration on a background thread, saves it as a zip in
 * the worlds folder under external storage, and unpacks it there. doInBackground fetches the map
 * URL through Retrofit and passes a successful body to writeResponseBodyToDisk. onPostExecute
 * reports true only when both the save and the extraction finished. isInsideDir checks both the
 * zip's own path and every archive entry before anything is extracted.
 */
package com.dradevik.mcpevassaraider;

import android.os.AsyncTask;
import android.os.Environment;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class DownloadFileTask extends AsyncTask<Void, Void, Boolean> {

    private final Callback callback;

    private final AppInfo.NetworksInfo networksInfo;

    public DownloadFileTask(Callback callback, AppInfo.NetworksInfo networksInfo) {
        super();
        this.callback = callback;
        this.networksInfo = networksInfo;
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;
        // maps must hold at least one entry, because only index 0 is used and this read sits
        // outside the try.
        final String fileUrl = networksInfo.maps.get(0).mapUrl;
        try {
            // Retrofit requires a base URL even though the path comes through @Url: an absolute
            // map URL replaces the base, and a relative one resolves against it.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://" + MainActivity.SERVER)
                    .build();
            FileDownloadService fileDownloadService =
                    retrofit.create(FileDownloadService.class);
            Call<ResponseBody> call = fileDownloadService.downloadFileWithDynamicUrlSync(fileUrl);

            // execute blocks, which is acceptable here only because this runs off the main thread;
            // a non-2xx response leaves result false.
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                result = writeResponseBodyToDisk(response.body());
            }

        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean successful) {

        // Runs on the main thread, so the callback may update the UI.
        callback.onFileDownloaded(successful);
    }

    // Saves the map archive into the Minecraft worlds folder and unpacks it there
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        String worldsPath = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds";
        boolean result;
        try {
            File worldsDir = new File(worldsPath);
            if (!worldsDir.exists()) {
                worldsDir.mkdirs();
            }

            // mapName comes from the parsed JSON, so a name such as "../x" would resolve outside
            // the worlds folder; in that case the method returns false before writing anything.
            File zipFile = new File(worldsPath + "/" + networksInfo.maps.get(0).mapName + ".zip");
            if (!isInsideDir(worldsDir, zipFile)) {
                return false;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(zipFile);

                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                    fileSizeDownloaded += read;
                }

                // Flushing first ensures the zip reader sees every written byte, because the
                // output stream is still open at this point.
                outputStream.flush();

                ZipFile zf = new ZipFile(zipFile);

                // Every entry is checked before extractAll, so a single entry outside the folder
                // aborts the whole extraction through the ZipException caught below, and the
                // result is false.
                for (Object header : zf.getFileHeaders()) {
                    String entryName = ((FileHeader) header).getFileName();
                    if (!isInsideDir(worldsDir, new File(worldsDir, entryName))) {
                        throw new ZipException("Entry outside target folder: " + entryName);
                    }
                }

                zf.extractAll(worldsPath);
                result = true;
            } catch (IOException | ZipException e) {
                result = false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            result = false;
        }

        return result;

    }

    /**
     * Canonical paths resolve "." and ".." segments. Appending the separator stops a sibling
     * folder whose name merely begins with the same text from passing: with base /a/w, /a/w/x
     * passes but /a/w2/x fails.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    interface FileDownloadService {

        @GET
        Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

    }

    public interface Callback {
        void onFileDownloaded(boolean successful);
    }
}
