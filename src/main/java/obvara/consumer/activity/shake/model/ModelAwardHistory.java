/*
 * Holds one win record with its nested award and coupon. It has no setters or constructors, so its
 * values come only from deserialization; unset fields stay null or 0.
 */
package obvara.consumer.activity.shake.model;

/**
 * One win record of a game (findAllWinRecord): the win time ("yyyy-MM-dd HH:mm:ss") and the
 * award won. Filled by Gson.
 */
public class ModelAwardHistory {
    private String winDate;
    private Award award;

    public String getWinDate() {
        return winDate;
    }

    public Award getAward() {
        return award;
    }

    /**
     * The award: type 1 cash (typeValue yuan), 2 an item (name), 3 a coupon.
     */
    public static class Award {
        private int type;
        /**
         * Holds the cash amount in yuan when the award type is 1.
         */
        private double typeValue;
        private String name;
        private Coupon coupon;

        public int getType() {
            return type;
        }

        public double getTypeValue() {
            return typeValue;
        }

        public String getName() {
            return name;
        }

        public Coupon getCoupon() {
            return coupon;
        }
    }

    /**
     * Only the coupon's name is mapped. It is read for awards of type 3.
     */
    public static class Coupon {
        private String couponName;

        public String getCouponName() {
            return couponName;
        }
    }
}
