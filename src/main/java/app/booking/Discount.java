package app.booking;

import app.model.BaseItem;

public class Discount extends BaseItem {
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    public Discount(int index) {
        super.setIndex(index);
    }

    /**
     * Keeps index, code and name (as detail). value and label are not stored, and note passes
     * through setNote.
     */
    public Discount(int index, String note, Double value, String code, String name, String label) {
        super.setIndex(index);
        super.setNote(note);
        super.setFirstName(code);
        super.setDetail(name);
    }

    public Discount() {
    }

    public Discount(String code, String label, String summary, String detail, String note) {
        super(code, label, summary, detail, note);
    }
}
