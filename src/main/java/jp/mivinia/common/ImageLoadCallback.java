/*
 * Handles the result of one image download. It decodes the response bytes into a bitmap scaled
 * down toward the target size, saves the bitmap as a file in the app cache directory, and shows
 * it. Besides its own image view and progress bar, it serves every view and bar that ImageLoader's
 * static viewFileNames and barFileNames maps link to the same URL, so one download fills all views
 * waiting on it. onStart shows the progress bar. onSuccess, onError and onFailure each call
 * ImageLoader.removePending for the URL, then update and untrack the matching views and bars. A
 * null result, a non-200 status or any failure ends with the error drawable.
 */
package jp.mivinia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;

final class ImageLoadCallback
  implements RequestCallback
{
  /**
   * May be null; each use checks it before touching the view, as with progressBar.
   */
  private final ImageView imageView;
  private final Drawable placeholder;
  private final Drawable errorDrawable;
  /**
   * Both the download address and the value matched against entries in ImageLoader's maps.
   */
  private final String url;
  private final ProgressBar progressBar;
  /**
   * Size limits used to pick the decode sample size; a limit of zero or below leaves that axis
   * unscaled.
   */
  private final float maxWidth;
  private final float maxHeight;
  private final Context context;

  /**
   * The last argument becomes the drawable shown on any failure, and the placeholder field is set
   * to null.
   */
  ImageLoadCallback(ImageView view, ProgressBar bar, String imageUrl, float viewMaxWidth, float viewMaxHeight, Context appContext, Drawable drawable)
  {
    this.imageView = view;
    this.placeholder= null;
    this.progressBar= bar;
    this.url= imageUrl;
    this.maxWidth= viewMaxWidth;
    this.maxHeight= viewMaxHeight;
    this.context= appContext;
    this.errorDrawable= drawable;
  }

  @Override
  public final void onStart()
  {
    LogUtil.logTrace();

    if (this.imageView != null)
    {
      // A null drawable leaves the view empty while loading.
      this.imageView.setImageDrawable(this.placeholder);
    }
    if (this.progressBar != null)
      this.progressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Error drawable on this view and on every view waiting on the same URL; this bar and all
   * matching bars are hidden, then the matching views and bars are untracked.
   */
  @Override
  public final void onError(Exception exception)
  {
    LogUtil.logException("set image failed.", exception);

    if (this.imageView != null)
       this.imageView.setImageDrawable(this.errorDrawable);

    if (this.progressBar != null) {
       this.progressBar.setVisibility(View.GONE);
    }
    ImageLoader.removePending(this.url);
    // Matching views are collected first and untracked after the loop, so the map is not changed
    // while its entries are iterated.
    List ivs = new ArrayList();
     for (Iterator entryIterator = ImageLoader.viewFileNames.entrySet().iterator(); entryIterator.hasNext(); ) { java.util.Map.Entry entry = (java.util.Map.Entry)entryIterator.next();
       if (this.url.equals(entry.getValue())) {
        ImageView iv = (ImageView)entry.getKey();
         iv.setImageDrawable(this.errorDrawable);
         ivs.add(iv);
       }
    }
    Iterator viewIterator = ivs.iterator();

     while (viewIterator.hasNext())
     {
       ImageView iv = (ImageView)viewIterator.next();

       ImageLoader.untrackImageView(iv);
     }
    ivs.clear();

    List pgs = new ArrayList();
     for (Iterator entryIterator = ImageLoader.barFileNames.entrySet().iterator(); entryIterator.hasNext(); ) { java.util.Map.Entry entry = (java.util.Map.Entry)entryIterator.next();
      if (this.url.equals(entry.getValue())) {
         ProgressBar pg = (ProgressBar)entry.getKey();
         pg.setVisibility(View.GONE);
         pgs.add(pg);
       }
     }
     Iterator barIterator = pgs.iterator();

    while (barIterator.hasNext())
    {
       ImageLoader.untrackProgressBar((ProgressBar)barIterator.next());
    }
    pgs.clear();
  }

  /**
   * Decoding happens only for status 200. A null result, a 304 or any other status leaves bitmap
   * null, which leads to the error drawable below. A failure while writing the cache file still
   * leaves the decoded bitmap to be shown.
   */
  @Override
  public final void onSuccess(Response result)
  {
    LogUtil.logTrace();
    Bitmap bitmap = null;
    Bitmap.CompressFormat format;
    try
    {
      FileOutputStream outputStream = null;
      // URLs ending .jpg or .jpeg in any letter case are saved as JPEG; every other URL, such as
      // one ending .gif, is saved as PNG.
      String upperUrl = this.url.toUpperCase(Locale.JAPAN);
      if ((upperUrl.endsWith(".JPG")) || (upperUrl.endsWith(".JPEG")))
      {
        format = Bitmap.CompressFormat.JPEG;
      } 
      else
      {
        format = Bitmap.CompressFormat.PNG;
      }

      if (result == null) 
      {
        LogUtil.logInfo("http result is null.");
      }
      else
      {
        if (result.statusCode == 304) 
        {
          LogUtil.logInfo("image is not modified.");
        }
        else
         if (result.statusCode != 200)
          LogUtil.logWarn("error set image. " + this.url);
        else
        {
          try
          {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image dimensions into options, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            byte[] data = result.rawBody;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // Each scale is how many times the image exceeds the limit on that axis; a limit of
            // zero or less counts as 1.
            float f1 = this.maxWidth <= 0.0F ? 1.0F : options.outWidth / this.maxWidth;
            float f2 = this.maxHeight <= 0.0F ? 1.0F : options.outHeight / this.maxHeight;

            LogUtil.logInfo("image view max size [w=" + this.maxWidth + "][h=" + this.maxHeight + "]");
            LogUtil.logInfo("download image size [w=" + options.outWidth + "][h=" + options.outHeight + "]");
            LogUtil.logInfo("original scale [w=" + f1 + "][h=" + f2 + "]");

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPurgeable = true;
            // Downsampling starts only when an axis is more than twice its limit. With limits
            // 100x100 and a 900x500 image, the scales are 9 and 5, so i is 5. The loop then sets 2
            // and then 4, and the bitmap decodes at 225x125. With scales 3 and 1.5, i is 1 and the
            // sample size stays 1.
            if ((f1 > 2.0F) || (f2 > 2.0F))
            {
              // sample size is the largest power of two not above the smaller scale
              int i = (int)Math.floor(f1 > f2 ? f2 : f1);
              decodeOptions.inSampleSize = 1;
              for (int n = 2; n <= i; n *= 2)
              {
                decodeOptions.inSampleSize = n;
              }
            }
            LogUtil.logInfo("bitmap decode scale=" + decodeOptions.inSampleSize);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

            // The cache file is named by the URL's last path segment, so URLs sharing that segment
            // write the same file.
            File cacheFile = new File(this.context.getCacheDir(), CommonUtils.lastPathSegment(this.url));
            outputStream = new FileOutputStream(cacheFile.getPath());
            // Quality 100 matters only for JPEG, since PNG is lossless. If the bytes could not be
            // decoded, bitmap is null here and the call throws, which the outer catch logs.
            bitmap.compress(format, 100, outputStream);
            outputStream.flush();
          } 
          catch (OutOfMemoryError e)
          {
            LogUtil.logException("set download image out of memory. url is [" + this.url + "]", e);
          }
          catch (IOException e)
          {
            LogUtil.logError("save image failed.", e);
          }
          finally
          {
            if (outputStream != null)
            {
              try
              {
                outputStream.close();
              } catch (IOException e) {
                LogUtil.logWarn("i/o error.");
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      LogUtil.logException("error load image." + this.url, e);
    }

    // fileName comes from ImageLoader.lastPathSegment and keys the bitmap cache, while the maps
    // below are matched by the full url.
    String fileName = ImageLoader.lastPathSegment(this.url);
    if (bitmap != null)
    {
       if (this.imageView != null) {
         ImageLoader.showBitmap(this.imageView, fileName, bitmap);
       }
        // The bitmap is cached, and this callback's own progress bar is passed to trackProgressBar
        // rather than hidden.
        ImageLoader.cacheBitmap(fileName, bitmap);
        ImageLoader.trackProgressBar(this.progressBar, fileName);
    }
    else
    {
       LogUtil.logInfo("set default image.");

      if (this.imageView != null)
         this.imageView.setImageDrawable(this.errorDrawable);

      if (this.progressBar != null) {
         this.progressBar.setVisibility(View.GONE);
       }
    }
    // Views and bars waiting on the same URL get the same outcome as this callback's own. Views
    // get the bitmap or the error drawable. Bars are tracked by file name or hidden.
    ImageLoader.removePending(this.url);
     List viewList = new ArrayList();
     for (Iterator entryIterator = ImageLoader.viewFileNames.entrySet().iterator(); entryIterator.hasNext(); ) { java.util.Map.Entry viewEntry = (java.util.Map.Entry)entryIterator.next();
       if (this.url.equals(viewEntry.getValue()))
      {
         ImageView view = (ImageView)viewEntry.getKey();
        if (bitmap != null) {
           ImageLoader.showBitmap(view, fileName, bitmap);
        }
         else
         {
           view.setImageDrawable(this.errorDrawable);
         }
         viewList.add(view);
       }
     }
     Iterator viewIterator = viewList.iterator();
      while (viewIterator.hasNext())
      {
         ImageView view = (ImageView)viewIterator.next();
         ImageLoader.untrackImageView(view);
      }
       viewList.clear();
     ArrayList barList = new ArrayList();
      for (Iterator entryIterator = ImageLoader.barFileNames.entrySet().iterator(); entryIterator.hasNext(); ) { Map.Entry barEntry = (Map.Entry)entryIterator.next();
         if (this.url.equals(barEntry.getValue()))
       {
           ProgressBar bar = (ProgressBar)barEntry.getKey();
          if (bitmap != null) {
             ImageLoader.trackProgressBar(bar, fileName);
          }
           else
           {
             bar.setVisibility(View.GONE);
          }
           barList.add(bar);
         }
      }
       Iterator barIterator = barList.iterator();
     while (barIterator.hasNext())
     {
        ProgressBar bar = (ProgressBar)barIterator.next();
       ImageLoader.untrackProgressBar(bar);
     }

     barList.clear();
  }

  /**
   * Same cleanup as onError, for a response reported as failed; only the log call differs.
   */
  @Override
  public final void onFailure(Response result)
  {
    LogUtil.logWarn("set image failed.");

    if (this.imageView != null)
       this.imageView.setImageDrawable(this.errorDrawable);

    if (this.progressBar != null) {
       this.progressBar.setVisibility(View.GONE);
    }
    ImageLoader.removePending(this.url);
    List ivs = new ArrayList();
     for (java.util.Iterator entryIterator = ImageLoader.viewFileNames.entrySet().iterator(); entryIterator.hasNext(); ) { java.util.Map.Entry entry = (java.util.Map.Entry)entryIterator.next();
       if (this.url.equals(entry.getValue())) {
        ImageView iv = (ImageView)entry.getKey();
         iv.setImageDrawable(this.errorDrawable);
         ivs.add(iv);
       }
    }
    java.util.Iterator viewIterator = ivs.iterator();

     while (viewIterator.hasNext())
     {
       ImageView iv = (ImageView)viewIterator.next();

       ImageLoader.untrackImageView(iv);
     }
    ivs.clear();

    List pgs = new ArrayList();
     for (java.util.Iterator entryIterator = ImageLoader.barFileNames.entrySet().iterator(); entryIterator.hasNext(); ) { java.util.Map.Entry entry = (java.util.Map.Entry)entryIterator.next();
      if (this.url.equals(entry.getValue())) {
         ProgressBar pg = (ProgressBar)entry.getKey();
         pg.setVisibility(View.GONE);
         pgs.add(pg);
       }
     }
     java.util.Iterator barIterator = pgs.iterator();

    while (barIterator.hasNext())
    {
       ImageLoader.untrackProgressBar((ProgressBar)barIterator.next());
    }
    pgs.clear();
  }
}
