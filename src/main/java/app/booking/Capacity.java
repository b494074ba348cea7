package app.booking;

public class Capacity {
    private int count;

    public Capacity(int countIndex) {
        this.count = countIndex;
    }

    public int getId() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * id and key are not stored, so count stays 0.
     */
    public Capacity(int id, String key) {
    }
}
