/*
 * Keeps a process-wide set of classes, plus rules that pair a class with a string tag, so other
 * code can later check and consume them. Both lists are created lazily, and null means nothing has
 * been registered. addActivityClass and addRule reject any class that isExcluded filters out.
 * consumeRule removes one matching class and tag pair. takeRuleObj returns a class's most recent
 * tag and drops all of that class's rules. clear() on the companion resets both lists.
 */
package app.activity.filter

import app.activity.ActivityHolder

class ActivityFilter {
    /**
     * 类名
     */
    private var activityClasses: MutableList<Class<*>>? = null

    /**
     * 规则
     */
    private var rules: MutableList<ClassRule>? = null

    /**
     * 添加类
     */
    fun addActivityClass(actClass: Class<*>) {
        // A class whose name ends in "Activity" is ignored unless ActivityHolder already holds it.
        if (isExcluded(actClass)) {
            return
        }

        // The list is created on the first add, and only later adds check for duplicates, so each
        // class is stored at most once.
        if (activityClasses == null) {
            activityClasses = ArrayList()
        } else {
            if (activityClasses!!.contains(actClass)) {
                return
            }
        }
        activityClasses?.add(actClass)
    }

    /**
     * 添加类以及指定标识
     */
    fun addRule(clazz: Class<*>?, tag: String?) {
        if (clazz == null) {
            return
        }

        if (isExcluded(clazz)) {
            return
        }

        // A null or empty tag falls back to plain class registration instead of creating a rule.
        if (tag == null || tag.isEmpty()) {
            addActivityClass(clazz)
            return
        }
        if (rules == null) {
            rules = ArrayList()
        }

        // Rules are not deduplicated, so adding the same class and tag twice stores two rules.
        val rule = ClassRule()
        rule.className = clazz
        rule.obj = tag
        rules?.add(rule)
    }

    @Synchronized
    fun removeClass(actClass: Class<*>) {
        if (null != activityClasses && activityClasses!!.size > 0) {
            try {
                activityClasses!!.remove(actClass)
            } catch (ex: Exception) {
            }
        }

        if (null != rules && rules!!.size > 0) {
            var i = 0
            try {
                // After a removal the next rule shifts into index i, so i is advanced only when
                // nothing was removed.
                while (i < rules!!.size) {
                    val rule = rules!![i]
                    if (rule.className == actClass) {
                        rules!!.remove(rule)
                        continue
                    }
                    i++
                }
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * 移除类
     */
    fun removeActivityClass(clazz: Class<*>?): Boolean {
        try {
            if (activityClasses != null) {
                // The return value tells the caller whether the class had been registered.
                val result = activityClasses!!.contains(clazz)
                if (result) {
                    activityClasses?.remove(clazz)
                }
                return result
            }
        } catch (ex: Exception) {
        }

        return false
    }

    @Synchronized
    fun consumeRule(clazz: Class<*>?, tag: String?): Boolean {
        if (rules == null) {
            return false
        }
        // Only the first matching rule is removed, and the method returns right after removing it.
        for (rule in rules!!) {
            if (rule.exist(clazz, tag)) {
                rules?.remove(rule)

                return true
            }
        }
        return false
    }

    /**
     * 获取标识
     */
    @Synchronized
    fun takeRuleObj(clazz: Class<*>?): String? {
        if (null == rules){
            return null;
        }
        var obj: String? = null
        // The scan runs from the end, so the most recently added rule wins: for rules
        // [(A,"x"),(A,"y")] it returns "y".
        var i = rules!!.size - 1
        while (i >= 0) {
            val rule = rules!![i]
            if (rule.exist(clazz)) {
                obj = rule.obj
                break
            }
            if (i - 1 < 0) {
                break
            }
            i -= 1
        }

        // When no rule matches, the list is left unchanged.
        if (obj == null) {
            return null
        }

        // Every rule for the class is removed, not only the one whose tag was returned, so both
        // rules in the example above go.
        val ite = rules!!.iterator()
        while (ite.hasNext()) {
            if (ite.next().exist(clazz)) {
                ite.remove()
            }
        }

        return obj
    }

    companion object {
        private val lock = Any()

        private var instance: ActivityFilter? = null

        /**
         * 以 Activity 结尾且未被 ActivityHolder 记录的类不做处理
         */
        private fun isExcluded(clazz: Class<*>): Boolean {
            val className = clazz.name
            // For example, a class named "Helper" is never excluded, while "MainActivity" is
            // excluded until ActivityHolder records it.
            return className.endsWith("Activity") && !ActivityHolder.getInstance().hasActivity(clazz)
        }

        fun getInstance(): ActivityFilter {
            // The instance is checked again under the lock, so two threads racing here still
            // create only one instance.
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        instance = ActivityFilter()
                    }
                }
            }
            return instance!!
        }

        /**
         * Does nothing before getInstance has run; the nulled lists are recreated by the next add.
         */
        fun clear() {
            if (null == instance) {
                return
            }
            if (instance!!.activityClasses != null) {
                instance?.activityClasses?.clear()
                instance?.activityClasses = null
            }
            if (instance!!.rules != null) {
                instance?.rules?.clear()
                instance?.rules = null
            }
        }
    }
}
