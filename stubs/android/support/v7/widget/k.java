// Stand-in for the support library's image view (android.support.v7.widget.k) that every custom view extends.
package android.support.v7.widget;

import android.content.Context;
import android.widget.ImageView;

public class k extends ImageView {
    public k(Context context) {
        super(context);
    }
}
