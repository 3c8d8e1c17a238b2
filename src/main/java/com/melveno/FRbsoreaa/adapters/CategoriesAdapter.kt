/*
 * Shows a fixed set of category titles as RecyclerView rows and, on tap, triggers the interstitial
 * ad loader and passes the matching category key and title to the hosting MainActivity's showData.
 * The two companion lists are parallel: the title at index i belongs with the key at index i, so
 * both lists must keep the same length and order. The ad loader is read once at construction and
 * is only present when the context is a MainActivity; any other context turns the ad calls and the
 * showData hand-off into no-ops.
 */
package com.melveno.FRbsoreaa.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melveno.FRbsoreaa.MainActivity
import com.melveno.FRbsoreaa.R
import com.melveno.FRbsoreaa.ads.InterstitialAdLoader

class CategoriesAdapter(private val context: Context?) : RecyclerView.Adapter<CategoriesAdapter.Holder>() {

    /**
     * Resolved once when the adapter is built, so a null or non-MainActivity context leaves this
     * null for the adapter's whole life.
     */
    private val mInterstitialAd: InterstitialAdLoader? = if (context is MainActivity) context.interstitialAd else null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // The context must be non-null here, or inflation throws a NullPointerException.
        val view = LayoutInflater.from(context!!).inflate(R.layout.category_item, parent, false)
        
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.title)?.text = arCategories[position]
         // Each bind replaces the listener, and the lambda captures this bind's position, so a
         // recycled row acts on the category it currently shows.
         itemView.setOnClickListener {
            // show is called before adCount on every tap.
            mInterstitialAd?.show()
            mInterstitialAd?.adCount()

            (context as? MainActivity)?.showData(categories[position], arCategories[position])
        }
    }

    override fun getItemCount(): Int {
        // Only the title list sets the row count, while the click handler also indexes categories
        // with the same position, so a shorter key list would throw IndexOutOfBoundsException on
        // tap.
        return arCategories.size
    }

    /**
     * Keeps no view references, so every bind looks up its TextView again with findViewById.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        
    }

    companion object {
        private val arCategories = listOf(
            "الضمائر",
            "الضمائر المتصلة",
            "الملكية",
            "الكينونة",
            "زمن الماضي",
            "زمن المستقبل",
            "ادوات الاستفهام",
            "الافعال",
            "ادوات النفي",
            "ادوات المقارنة",
            "حروف الجر",
            "الحالة",
            "الاكل",
            "الارقام",
            "الايام و الوقت",
            "الالوان",
            "حالة الجو",
            "الملابس",
            "الحيوانات",
            "المهن",
            "اجزاء الجسم",
            "العائلة و الاهل",
            "الصفات",
            "الاتجاهات",
            "الاماكن و البيت",
            "المدرسة",
            "التسوق",
            "السفر",
            "عبارات شائعة"
        )
        
        /**
         * Keys sent to showData, matched by index with the titles above, so tapping row 0 sends
         * "dama2ir" together with the first title.
         */
        private val categories = listOf(
            "dama2ir",
            "dama2ir_motasila",
            "milkia",
            "kainona",
            "zaman_madi",
            "zaman_mosta9bal",
            "adawat_istifham",
            "af3al",
            "adawat_nafiy",
            "adawat_mo9arana",
            "horof_ljar",
            "alhala",
            "akel",
            "ar9am",
            "layam",
            "alwan",
            "aljaw",
            "malabis",
            "hayawanat",
            "mihan",
            "ajza2_ljism",
            "al3a2ila",
            "sifat",
            "itijahat",
            "amakin",
            "madrassa",
            "sou9",
            "safar",
            "al3ibarat"
        )
    }
}
