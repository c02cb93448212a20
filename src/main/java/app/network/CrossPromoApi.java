/*
 * Declares two GET requests whose paths resolve against the base URL set in ApiClient; they return
 * a promotion list and a version record, both parsed by Gson.
 */
package app.network;

import com.bramerel.sharekit.CrossPromotionList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CrossPromoApi {


    @GET("mobilestores/https/cross_promo_sampleapps/cross_promo_samplephoto_apps.json")
    Call<CrossPromotionList> getCrossPromotionList();

    @GET("mobilestores/https/cross_promo_photoapps/verison.json")
    Call<VersionInfo> getVersionInfo();
}
