package app.network;

import com.bramerel.sharekit.CrossPromotionList;

import n.a0.f_2;
import n.d_2;

/**
 * Instances come from ApiClient.createApi, which passes this interface in.
 */
public interface CrossPromoApi {


    @f_2("mobilestores/https/cross_promo_sampleapps/cross_promo_samplephoto_apps.json")
    d_2<CrossPromotionList> fetchCrossPromoList();

    @f_2("mobilestores/https/cross_promo_photoapps/verison.json")
    d_2<VersionInfo> fetchVersion();
}
