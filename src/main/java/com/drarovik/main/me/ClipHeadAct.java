/*
 * Crops a picked image to a square head picture. onCreate loads the image at the intent's imageUri
 * through loadBitmap, which shrinks wide images. The rotate icon shows it turned in 90-degree
 * steps. Save crops through ClipImageLayout, scales the result to clipSize, writes a PNG to
 * App.getHeadImgPath() and returns that path as the headImg extra with RESULT_OK. sourceBitmap
 * stays unrotated while the screen is open and is recycled in onDestroy.
 */
package com.drarovik.main.me;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.utils.BitmapUtils;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.widget.img.clip.ClipImageLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 获取头像后进行裁剪界面窗口
 */
public class ClipHeadAct extends BaseActivity {
    /**
     * 头像裁剪图片
     */
    private ClipImageLayout clipLayout;
    /**
     * 资源图片
     */
    private Bitmap sourceBitmap;
    /**
     * 裁剪后转动图片的旋转角度
     */
    int rotation = 90;
    /*
     * 裁剪尺寸
     */
    private int clipSize = 220;
    private Uri imageUri = null;

    @Override
    protected int getContentView() {
        return R.layout.clip_head;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clipLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        /*
         *加载图片
         */
        imageUri = getIntent().getParcelableExtra("imageUri");
        // Without a width extra this falls back to 220, the same as the field default; the value
        // is later used for both width and height.
        clipSize = getIntent().getIntExtra("width", 220);

        // Without a uri nothing is loaded and sourceBitmap stays null, so the rotate handler
        // returns early.
        if (imageUri != null) {
            try {
                sourceBitmap = loadBitmap(imageUri);
            } catch (Exception e) {
                // A failed load is only logged; sourceBitmap stays null and is still passed to
                // setImage.
                Log.e("Exception", e.getMessage(), e);
            }
            clipLayout.setImage(sourceBitmap);
        }

        // 旋转图标
        ((ImageView) findViewById(R.id.imageView_ref)).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Each tap shows the source bitmap turned by the current angle, which steps through
                // 90, 180, 270 and 360 (upright again) before returning to 90.
                if (sourceBitmap == null) {
                    return;
                }
                clipLayout.setImage(rotateBitmap(rotation, sourceBitmap));
                rotation += 90;
                if (rotation > 360){
                    rotation = 90;
                }
            }
        });

        // 返回
        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });
        // 保存
        ((TextView) findViewById(R.id.save)).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                Bitmap bmap = clipLayout.clip();

                if (bmap != null) {
                    // The output is always square; with clipSize 220 it is 220 by 220, whatever
                    // size the crop returned.
                    bmap = BitmapUtils.scale(bmap, clipSize, clipSize);
                } else {
                    // No image to save: closes without a result.
                    finish();
                    return;
                }

                String fileName = App.getHeadImgPath();
                try {
                    File file = new File(fileName);
                    // createNewFile just returns false if the file already exists, and
                    // FileOutputStream then truncates it, so an existing file is overwritten.
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    bmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Only the file path is handed back, so the cropped bitmap is freed once it has
                // been written.
                if (null != bmap && !bmap.isRecycled()) {
                    bmap.recycle();
                }
                Intent intent = new Intent();
                intent.putExtra("headImg", fileName);
                // The caller reads the saved file path from the headImg extra.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The source is kept while the screen is open so that every rotation starts from the
        // original, and it is freed here.
        if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        System.gc();
        super.onDestroy();
    }


    /**
     * The angle is in degrees; for example, a 400x300 bitmap turned by 90 comes back as 300x400.
     * The input bitmap is not recycled here.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Opens the uri twice, first for the bounds only and then for the pixels. Width 1500 gives
     * 1500 / 600 = 2 by integer division, so the decoded width is about 750; widths up to 1199
     * give a factor of 1, and height is never checked. The decoder may round the factor down to a
     * power of two.
     */
    private Bitmap loadBitmap(Uri imageUri) throws FileNotFoundException {
        ContentResolver imageContentResolver = getContentResolver();
        //先获取大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageContentResolver.openInputStream(imageUri), null, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        //根据宽度，重新设置缩放比例
        if (imageWidth > 600) {
            int widthRate = imageWidth / 600;
            options.inSampleSize = widthRate;
        } else {
            options.inSampleSize = 1;
        }
        // This must be reset; otherwise the second decode would again fill in only the bounds and
        // return no bitmap.
        options.inJustDecodeBounds = false;
        //根据设置的比例把图像显示出来
        return BitmapFactory.decodeStream(imageContentResolver.openInputStream(imageUri), null, options);
    }
}
