package agreement;

import java.util.List;

import app.bean.TieInfo;

/**
 * The agreements the user accepts (user agreement, privacy policy and the rest), with the notice
 * shown before certification.
 */
public class AgreementListBean extends TieInfo {

    public List<Agreement> agreements;

    public List<Agreement> getAgreements() {
        return agreements;
    }

    public void setAgreements(List<Agreement> agreements) {
        this.agreements = agreements;
    }

    /** One agreement and the address of its page. */
    public static class Agreement {
        public long id;
        public String name;
        public String title;
        public String url;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
