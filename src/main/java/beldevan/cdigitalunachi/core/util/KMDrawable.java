package beldevan.cdigitalunachi.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class KMDrawable {

       /**
        * Change color for Image source
        *
        * @param context - application application
        * @param resource - resource image
        * @param color - color value
        *
        * @return Drawable
        * */
       public static Drawable getColorChange(Context context, int resource, int color){

              // mutate gives this drawable its own state, so the filter does not tint every other
              // use of the same resource.
              Drawable icon =  ContextCompat.getDrawable(context, resource).mutate();
              icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

              return icon;
       }
       /**
        * Change color for Image source
        *
        * @param context - application application
        * @param drawableIcon - Drawable icon
        * @param color - color value
        *
        * @return Drawable
        * */
       public static Drawable getColorChange(Context context, Drawable drawableIcon, int color){
              // Tints the given drawable in place; shared drawables change everywhere unless
              // mutated first.
              drawableIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

              return drawableIcon;
       }
       /**
        * Get resource by name
        *
        * @param context - application application
        * @param name - name resources
        * @param defType - type resources
        *
        * @return resource id
        * */
       public static int getResourceByName(Context context, String name, String defType){
              String packageName = context.getApplicationInfo().packageName;
              Resources resources = context.getResources();
              int resourceId = resources.getIdentifier(name, defType, packageName);

              // getIdentifier returns 0 when nothing matches, so a bad name or type fails here
              // rather than later.
              if (resourceId == 0)
              {
                     throw new IllegalArgumentException("No resource string found with name " + name);
              }
              else
              {
                     return resourceId;
              }
       }

}
