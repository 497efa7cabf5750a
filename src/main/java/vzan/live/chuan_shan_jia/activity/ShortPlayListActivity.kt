/*
 * A base list screen for the user's dramas; its two subclasses set only listType and a title
 * resource. On initData it requests the list of that type through QuavomexManager, hands the
 * result to a private adapter and shows the empty text when nothing came back. A tapped row starts
 * the detail activity at the drama's episode.
 */
package vzan.live.chuan_shan_jia.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.share.ToastUtils
import com.vellevik.lib_base.base.BaseActivity
import com.vellevik.lib_base.base.BaseViewModel
import kotlinx.coroutines.launch
import quavomex.QuavomexManager
import ud.ViewUtils
import vzan.live.chuan_shan_jia.R
import vzan.live.chuan_shan_jia.bean.ShortPlayBean
import vzan.live.chuan_shan_jia.databinding.ActivityShortPlayListBinding
import vzan.live.chuan_shan_jia.databinding.ItemShortPlayBinding

/** The user's dramas of one kind from the server ("collection" or "unlock"); a row opens the drama. */
abstract class ShortPlayListActivity : BaseActivity<BaseViewModel, ActivityShortPlayListBinding>() {
    /**
     * Sent as the type value of the list request.
     */
    protected abstract val listType: String
    protected abstract val titleRes: Int

    /**
     * A drama with no episode opens at episode 1.
     */
    private val adapter = ShortPlayAdapter { drama ->
        startActivity(ShortPlayDetailsActivity.createIntent(this, drama.id, drama.episode ?: 1))
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun inflateBinding(): ActivityShortPlayListBinding = ActivityShortPlayListBinding.inflate(layoutInflater)

    override fun initView() {
        getBinding().tvTitle.setText(titleRes)
        getBinding().rvList.layoutManager = LinearLayoutManager(this)
        getBinding().rvList.adapter = adapter
    }

    override fun initData() {
        // lifecycleScope cancels the request when the activity is destroyed.
        lifecycleScope.launch {
            val response = QuavomexManager.shortPlayList(mapOf("type" to listType))
            // A failed response shows its message but does not stop the rest; the list is then
            // filled from whatever data it carries.
            if (!response.isSuccess) ToastUtils.show(response.msg)
            // Null data or a null list yields an empty list, which also shows the empty text.
            val dramas = response.dataBean?.list.orEmpty()
            adapter.submit(dramas)
            ViewUtils.setVisible(getBinding().tvEmpty, dramas.isEmpty())
        }
    }

    private class ShortPlayAdapter(private val onClick: (ShortPlayBean) -> Unit) :
        RecyclerView.Adapter<ShortPlayAdapter.Holder>() {
        private var items: List<ShortPlayBean> = emptyList()

        /**
         * Replaces the whole list; notifyDataSetChanged redraws every row, with no item
         * animations.
         */
        fun submit(list: List<ShortPlayBean>) {
            items = list
            notifyDataSetChanged()
        }

        class Holder(val binding: ItemShortPlayBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemShortPlayBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val drama = items[position]
            holder.binding.tvName.text = drama.title
            // Shows the episode, or 1 when null, against the total; episode 3 of total 20 passes 3
            // and 20 to the format string.
            holder.binding.tvEpisode.text = holder.itemView.context.getString(R.string.short_play_episodes, drama.episode ?: 1, drama.total)
            // Set on each bind so a recycled row opens the drama it now shows.
            holder.itemView.setOnClickListener { onClick(drama) }
        }
    }
}

class ShortPlayCollectionListActivity : ShortPlayListActivity() {
    override val listType = "collection"
    override val titleRes = R.string.short_play_collection_title

    companion object {
        fun createIntent(context: Context) = Intent(context, ShortPlayCollectionListActivity::class.java)

        /**
         * Same intent as createIntent.
         */
        fun newIntent(context: Context) = createIntent(context)
    }
}

class ShortPlayUnlockListActivity : ShortPlayListActivity() {
    override val listType = "unlock"
    override val titleRes = R.string.short_play_unlock_title

    companion object {
        fun createIntent(context: Context) = Intent(context, ShortPlayUnlockListActivity::class.java)

        fun newIntent(context: Context) = createIntent(context)
    }
}
