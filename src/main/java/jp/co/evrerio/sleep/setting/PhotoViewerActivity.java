/*
 * Shows one chat image, identified by the "image_id" extra, in a zoomable PhotoView. A bitmap
 * already in the application cache is shown at once. Otherwise the image is downloaded through
 * ApiManager with the current user id, decoded, cached and displayed. A failed request, an empty
 * body or undecodable data each show the nophoto drawable.
 */
package jp.co.evrerio.sleep.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.InputStream;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewerActivity extends BaseActivity {
    /**
     * Pending download. It stays null on a cache hit, which is why onStop checks it before
     * cancelling.
     */
    private Call<ResponseBody> call;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_viewer_pager_item);

        Intent intent = getIntent();

        final String image_id = intent.getStringExtra("image_id");

        final PhotoView photoView = (PhotoView) findViewById(R.id.image);
        // Clears any earlier image before the cache lookup or download.
        photoView.setImageBitmap(null);
        Bitmap bm = BaseApplication.getCacheBitmap(image_id);
        if(bm != null) {
            photoView.setImageBitmap(bm);
            // A cache hit ends here, with no request made.
            return;
        }
        call = ApiManager.getInstance().getChatImage(this,  CommonUtil.getUserId(this), image_id, new ApiManager.ResponseCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    if(response.body() == null) {
                        photoView.setImageResource(R.drawable.nophoto);
                    } else {
                        InputStream is = response.body().byteStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        // decodeStream returns null for data it cannot decode. Such a result is
                        // not cached, so a later open tries the download again.
                        if (bitmap == null) {
                            photoView.setImageResource(R.drawable.nophoto);
                            return;
                        }
                        BaseApplication.setCacheBitmap(image_id, bitmap);
                        photoView.setImageBitmap(bitmap);
                    }
                } else {
                    photoView.setImageResource(R.drawable.nophoto);
                }
            }
            @Override
            public void onFailure() {
                photoView.setImageResource(R.drawable.nophoto);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels only when the activity is finishing, so a stop caused by going to the background
        // leaves the download running.
        if (isFinishing()) {
            if(call != null) call.cancel();
        }
    }
}
