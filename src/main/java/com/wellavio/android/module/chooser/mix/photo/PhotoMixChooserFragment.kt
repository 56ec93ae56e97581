/*
 * Mixed-media chooser fragment for photos that keeps the adapter's selected position in step with
 * the previewed or clicked media. It overrides item clicks so that the app bar expands and the
 * grid scrolls smoothly to the clicked view.
 */
package com.wellavio.android.module.chooser.mix.photo

import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.InAppBarBehavior
import android.support.design.widget.InNestChildBehavior
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

import com.wellavio.android.module.choose.R
import com.wellavio.android.module.chooser.MediaChooserFragment
import com.ss.android.socialbase.mediamanager.MediaModel

class PhotoMixChooserFragment : MediaChooserFragment() {
    /**
     * The position argument is ignored. showPreview finds the index again from the model.
     */
    override fun previewMedia(position: Int, model: MediaModel) {
        showPreview(model)
    }


    override fun showPreview(model: MediaModel?): Boolean {
        // With a model, its own index is selected. With no model, position 1 is selected before
        // the base preview runs.
        if (model != null) {
            mediaAdapter.setSelectedPosition(mediaAdapter.indexOfMedia(model))
        } else
            mediaAdapter.setSelectedPosition(1)
        return super.showPreview(model)
    }

    override fun createView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.media_chooser_mix_photo_fragment, null)
        return view
    }

    /**
     * Returns true after doing its own selection and scrolling work for the click.
     */
    override fun interceptItemClick(view: View?, model: MediaModel?, position: Int, isSelected: Boolean): Boolean {

        mediaAdapter.setSelectedPosition(position)
        // Both casts require the layout's app bar to carry an InAppBarBehavior and the grid to
        // carry an InNestChildBehavior. The !! calls throw if the fragment's view or either widget
        // is missing.
        val appBarLayoutParams = (this.view!!.findViewById<AppBarLayout>(R.id.choose_mix_appBarLayout)!!.layoutParams as CoordinatorLayout.LayoutParams
                )
        val bad = appBarLayoutParams.behavior as InAppBarBehavior

        bad.setExpanded(true, true)

        val indNestOffLastRaw = (this.view!!.findViewById<RecyclerView>(R.id.grid)!!.layoutParams as CoordinatorLayout.LayoutParams
                ).behavior as InNestChildBehavior

        indNestOffLastRaw.smoothScrollToView(view, this.view!!.findViewById(R.id.grid))
        return true
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
