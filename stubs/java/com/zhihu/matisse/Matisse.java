// Stand-in for Matisse (zhihu image picker): starts Android's own picker and turns its result into file paths.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class Matisse {

    static int sMaxSelectable = 1;
    private static Context sContext;

    private Matisse() {
    }

    public static SelectionCreator from(Activity activity) {
        sContext = activity.getApplicationContext();
        return new SelectionCreator(activity);
    }

    // Android's own picker for images (also used by the RxGalleryFinal and ImageSelector stand-ins)
    public static Intent pickImages(boolean multiple) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        return pick;
    }

    public static List<String> obtainPathResult(Intent data) {
        return toPaths(sContext, data, sMaxSelectable, "matisse");
    }

    // the picked files' paths, at most max of them (max <= 0: no limit)
    // (also used by the RxGalleryFinal and ImageSelector stand-ins)
    public static ArrayList<String> toPaths(Context context, Intent data, int max, String cacheFolder) {
        ArrayList<String> paths = new ArrayList<>();
        if (data == null) return paths;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (max > 0 && paths.size() >= max) break;
            String path = toPath(context, uri, cacheFolder);
            if (path != null) paths.add(path);
        }
        return paths;
    }

    // file:// gives its path; content:// its MediaStore file, else a copy in the cache folder
    private static String toPath(Context context, Uri uri, String cacheFolder) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (context == null) return null;
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null && new File(c.getString(0)).isFile()) return c.getString(0);
        } catch (Exception ignored) {
        }
        File out = new File(new File(context.getCacheDir(), cacheFolder), System.nanoTime() + "_" + uri.getLastPathSegment());
        out.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) os.write(buf, 0, n);
            return out.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
