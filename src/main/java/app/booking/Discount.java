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

    public Discount(int id) {
        super.setIndex(id);
    }

    /**
     * Keeps id, first name and phone. rating and licence are not stored, and profileImage passes
     * through setNote.
     */
    public Discount(int id, String profileImage, Double rating, String firstName, String phone, String licence) {
        super.setIndex(id);
        super.setNote(profileImage);
        super.setFirstName(firstName);
        super.setDetail(phone);
    }

    public Discount() {
    }

    public Discount(String firstName, String lastName, String email, String phone, String password) {
        super(firstName, lastName, email, phone, password);
    }
}
