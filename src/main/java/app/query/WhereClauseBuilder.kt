package app.query

import java.util.ArrayList

/**
 * 查询语句组装抽象类
 *
 */
abstract class WhereClauseBuilder {
    /**组装SQL*/
    abstract fun makeWhere(requestType: Int, args: ArrayList<String>, needAnd: Boolean = true): String

    /**是否有条件*/
    abstract fun isEmpty(): Boolean

    /**获取Sql*/
    abstract fun buildSql(): String?
}
