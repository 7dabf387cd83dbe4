/*
 * Gson TypeToken subclass that carries the generic type List<PromoSlot> for deserialising lists.
 */
package app.data;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class PromoSlotListType extends TypeToken<List<PromoSlot>> {
}
