// Small working replacement for the AnyLayer dialog library (per.goweii.anylayer, not served here):
// only the calls this app makes.
package per.goweii.anylayer;

import android.app.Activity;
import android.content.Context;

public class AnyLayer {
    public static DialogLayer dialog(Context context) {
        return new DialogLayer((Activity) context);
    }
}
