/*
 * Base fragment whose layout is inflated by the Fragment constructor. onViewCreated then builds a
 * typed binding by reflection and runs the subclass's two setup hooks, view first and data second.
 */
package com.albevex.xxfzmh.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import java.lang.reflect.ParameterizedType

/**
 * 页面基类：视图由 layoutRes 生成，binding 是绑定到该视图的 B，随后依次调用 initView()、initData()
 */
abstract class EngineFragment<B : Any>(@LayoutRes contentLayoutId: Int) : Fragment(contentLayoutId) {

    lateinit var binding: B

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // B 由子类的泛型参数得到，调用它的静态 bind(View)
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        // This works only for a direct subclass with a concrete type argument, and B must have a
        // static bind(View). Otherwise the ParameterizedType cast or getMethod throws.
        @Suppress("UNCHECKED_CAST")
        binding = bindingClass.getMethod("bind", View::class.java).invoke(null, view) as B
        initView()
        initData()
    }

    protected abstract fun initView()

    protected abstract fun initData()
}
