package jp.mivinia.content;

import android.widget.ImageView;

final class ImageHolder {
    ImageView imageView;
}
