package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.PurchaseLinkInfo;
import melnevex.lib.api.JsonConverter;

import org.d.b_2;
import org.d.c_2;

public class PurhcaseLinkConverter extends JsonConverter<PurchaseLinkInfo> {

    @Override
    protected PurchaseLinkInfo parseCore(c_2 json) throws b_2 {
        // A b_2 from f("d") is not caught and reaches the caller.
        c_2 purchase = json.f("d");
        return new PurchaseLinkInfo(purchase);
    }
}
