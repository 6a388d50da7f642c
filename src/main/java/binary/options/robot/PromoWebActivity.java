package binary.options.robot;

/** The promo's web screen: its link comes in the extra "link". */
public class PromoWebActivity extends WebViewActivity {

    public PromoWebActivity() {
        extra = "link";
    }
}
