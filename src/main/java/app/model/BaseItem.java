package app.model;

/**
 * Shared fields for catalogue-style items. The no-argument constructor leaves strings null and
 * numbers 0.
 */
abstract public class BaseItem {
    private String code;
    private String detail;
    private int index;
    private String label;
    private int level;
    private String note;
    private String summary;
    private String title;

    public BaseItem() {
    }

    /**
     * Title, index and level are not set here; they stay null and 0 until their setters run.
     */
    public BaseItem(String code, String label, String summary, String detail, String note) {
        this.code = code;
        this.label = label;
        this.summary = summary;
        this.detail = detail;
        this.note = note;
    }

    public int getId() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setType(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public String getLabel() {
        return this.label;
    }

    public String getNote() {
        return this.note;
    }

    // Ignores the value; the note is only set through the constructor.
    public void setNote(String note) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public String getEmail() {
        return this.summary;
    }

    public String getCode() {
        return this.code;
    }

    public void setLastName(String label) {
        this.label = label;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPhone() {
        return this.detail;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setFirstName(String code) {
        this.code = code;
    }
}
