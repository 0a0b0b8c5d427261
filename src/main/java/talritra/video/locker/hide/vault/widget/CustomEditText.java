/*
 * An EditText that calls its DrawableClickListener when a touch is released over the right
 * compound drawable, and still lets the text field handle that touch as usual.
 */
package talritra.video.locker.hide.vault.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import talritra.video.locker.hide.vault.utils.DrawableClickListener;

/**
 * EditText that reports a touch ending on its right compound drawable.
 */
public class CustomEditText extends AppCompatEditText {

    private DrawableClickListener clickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is checked, so a press that ends on the icon counts even if it began
        // elsewhere.
        if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            float x = event.getX();
            int right = getWidth() - getPaddingRight();
            // Index 2 is the right drawable, and the hit zone is its bounds' width back from the
            // right padding: width 500, padding 20 and a 48-pixel icon accept x from 432 to 480.
            if (drawables[2] != null && x >= right - drawables[2].getBounds().width() && x <= right) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
            }
        }
        return super.onTouchEvent(event);
    }
}
