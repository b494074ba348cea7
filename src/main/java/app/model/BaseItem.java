package app.model;

/**
 * Shared fields of a user: names, email, phone, password, id, type and token. The no-argument
 * constructor leaves strings null and numbers 0.
 */
abstract public class BaseItem {
    private String firstName;
    private String phone;
    private int id;
    private String lastName;
    private int type;
    private String password;
    private String email;
    private String token;

    public BaseItem() {
    }

    /**
     * Token, id and type are not set here; they stay null and 0 until their setters run.
     */
    public BaseItem(String firstName, String lastName, String email, String phone, String password) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.password = password;
    }

    public int getId() {
        return this.id;
    }

    public void setIndex(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getPassword() {
        return this.password;
    }

    // Ignores the value; the password is only set through the constructor.
    public void setNote(String note) {
    }

    public void setTitle(String token) {
        this.token = token;
    }

    public String getTitle() {
        return this.token;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setDetail(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setSummary(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
