/*
 * Parcelable holder that carries a list of ModelPayOrder between components. writeToParcel writes
 * the list with writeList, and CREATOR rebuilds it through the private Parcel constructor with
 * readArrayList, so the single write and single read must stay in the same order.
 */
package obvara.consumer.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ModelPayData implements Parcelable {

    ArrayList<ModelPayOrder> orders = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(orders);
    }

    public static final Parcelable.Creator<ModelPayData> CREATOR = new Parcelable.Creator<ModelPayData>() {

        @Override
        public ModelPayData createFromParcel(Parcel source) {
            return new ModelPayData(source);
        }

        @Override
        public ModelPayData[] newArray(int size) {
            return new ModelPayData[size];
        }
    };

    @SuppressWarnings("unchecked")
    private ModelPayData(Parcel source) {
        // readArrayList returns an untyped list, hence the suppressed warning; ModelPayOrder's
        // class loader is passed so its items can be rebuilt.
        orders = source.readArrayList(ModelPayOrder.class.getClassLoader());
    }
}
