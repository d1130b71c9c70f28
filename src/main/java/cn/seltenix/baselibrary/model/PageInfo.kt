/*
 * Carries one page of generic data with its paging counters; it is serializable so it can travel
 * whole.
 */
package cn.seltenix.baselibrary.model

import java.io.Serializable

/**
 * Defaults set counts and pages to 1, and sizes and endPage to 10.
 */
data class PageInfo<T>(
        // 页码总数量
        var pageCount: Int = 1,
        // 是否启用分页
        val pageLimit: Boolean = true,
        // 开始页
        var startPage: Int = 1,
        // 当前页
        var curPage: Int = 1,
        // 数据总条数
        var totalSize: Int = 1,
        var totalPage: Int = 1,
        var offset: Int = 1,

        //数据源
        val dataList: T? = null,
        var pageSize: Int = 10,
        // 每页数量
        var limit: Int = 10,
        // 结束页
        var endPage: Int = 10
): Serializable
