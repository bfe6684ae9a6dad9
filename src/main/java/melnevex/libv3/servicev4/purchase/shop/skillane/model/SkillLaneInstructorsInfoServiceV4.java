package melnevex.libv3.servicev4.purchase.shop.skillane.model;

import java.io.Serializable;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

@i_2(ignoreUnknown = true)
public class SkillLaneInstructorsInfoServiceV4 implements Serializable {

    @m_2("id")
    private String id;

    @m_2("lastName")
    private String lastName;

    @m_2("biography")
    private String biography;

    @m_2("firstName")
    private String firstName;

    @m_2("highlight_desc")
    private String highlightDesc;

    @m_2("image")
    private String image;

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImage() {
        return image;
    }

    public String getHighlightDesc() {
        return highlightDesc;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getBiography() {
        return biography;
    }

    /**
     * Both names must be non-null, since concat throws on null. Example: Ann and Lee give "Ann
     * Lee".
     */
    public String getDisplayName() {
        return firstName.concat(" ").concat(lastName);
    }
}
