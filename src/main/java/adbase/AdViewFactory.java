package adbase;

import android.app.Activity;

/** Makes the item source of a unit id for a slot (placement). */
public interface AdViewFactory {
    AdItemSource create(Activity activity, String unitId, String slotId, AdListener adListener);
}
