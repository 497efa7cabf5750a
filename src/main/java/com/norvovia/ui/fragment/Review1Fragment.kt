/*
 * Hosts a page whose fragment class is looked up by name at run time and placed in
 * frame_container, and reports the checkbox state of a ReviewFragment found there. initViews adds
 * that child only when the container is empty. createFragment wraps reflection failures in
 * RuntimeException or IllegalArgumentException. Those wrapped exceptions are not caught by the
 * specific catch clauses in initViews, only by its final Exception clause, which logs them.
 */
package com.norvovia.ui.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.vellevik.lib_base.base.BaseFragment
import com.norvovia.R
import com.norvovia.databinding.FragmentReview1Binding
import com.norvovia.viewmodel.ReviewFragmentViewModel
import app.share.Logger

class Review1Fragment : BaseFragment<ReviewFragmentViewModel, FragmentReview1Binding>() {
    companion object {
        /**
         * Plain constructor call with no arguments, so nothing is put into a Bundle.
         */
        fun newInstance() = Review1Fragment()
    }

    override fun getViewModelClass(): Class<ReviewFragmentViewModel> {
       return ReviewFragmentViewModel::class.java
    }

    override fun initData() {

    }

    fun clearReview(){

    }


    override fun initViews() {
        // Resolved by name at runtime; if the class is absent the error is only logged and the
        // container stays empty. A page the fragment manager kept or restored is not added again.
        if (childFragmentManager.findFragmentById(R.id.frame_container) != null) return
        // Must name a Fragment subclass with a public no-argument constructor, otherwise
        // createFragment throws.
        val className = "com.alrono.lianmeng.live.diet.ui.DietEncyclopediaFragment"
        try {
            // 使用反射获取Fragment的Class对象
            val fragmentClass = Class.forName(className)
            val fragment: Fragment = createFragment(fragmentClass)
            // commit() schedules the transaction, so findFragmentById, including the one in
            // isReviewChecked, may not see the child until it has run.
            childFragmentManager.beginTransaction().add(
                R.id.frame_container,
                fragment
            )
                .commit()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            Logger.printD("FragmentError", "Fragment class not found: ${e.message}")
        } catch (e: InstantiationException) {
            e.printStackTrace()
            Logger.printD("FragmentError", "Failed to instantiate fragment: ${e.message}")
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            Logger.printD("FragmentError", "Illegal access to fragment constructor: ${e.message}")
        } catch (e: Exception) {
            // Receives the RuntimeException and IllegalArgumentException thrown by createFragment;
            // unlike the branches above, it logs without printing the stack trace.
            Logger.printD("FragmentError", "Exception access to fragment constructor: ${e.message}")
        }
    }
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentReview1Binding {
        return FragmentReview1Binding.inflate(inflater, container, false)
    }
    /**
     * 创建Fragment实例
     * @param fragmentClass Fragment的Class对象
     * @return Fragment实例
     */
    private fun createFragment(fragmentClass: Class<*>): Fragment {
        try {
            // 通过反射创建Fragment实例
            return fragmentClass.getConstructor().newInstance() as Fragment
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to instantiate fragment", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Fragment constructor is not accessible", e)
        } catch (e: NoSuchMethodException) {
            // getConstructor finds only public constructors, so a no-argument constructor that is
            // not public also ends here.
            throw IllegalArgumentException("Fragment class must have a no-argument constructor", e)
        } catch (e: ClassCastException) {
            // Raised by the cast to Fragment when the loaded class is not a Fragment subclass.
            throw IllegalArgumentException("The provided class is not a subclass of Fragment", e)
        }
    }
    fun isReviewChecked():Boolean{
        // Returns false when the container is empty, when it holds something other than a
        // ReviewFragment, or when checkBox is null.
        val childFragment = childFragmentManager.findFragmentById(R.id.frame_container)
        val fragment = childFragment as? ReviewFragment
        return fragment?.checkBox?.isChecked ?: false
    }

}
