/*
 * Supplies a fixed catalogue of 81 emoticons, each pairing a numeric id, a mipmap drawable and a
 * bracketed text token. getEmoticons builds the table by calling the private factory once per
 * entry, in id order, and returns it through the read-only List type. Nothing is cached: each call
 * creates and fills a new list, so a caller may keep or index its copy without affecting any other
 * caller.
 */
package emoticon

import com.fengyou.books.R

object EmoticonRepository {
    /**
     * Holds one row of the table. Because it is a data class, two rows with the same id,
     * resourceId and name compare equal and hash alike, so lists of rows can be compared or
     * de-duplicated by content.
     */
    data class Emoticon(
        val id: Int,
        val resourceId: Int,
        val name: String
    )

    /**
     * Returns the rows in id order, so a row's list index is its id minus one: index 0 holds id 1
     * and index 80 holds id 81. The list is rebuilt on every call, so each call allocates 81 new
     * rows and returns a separate list whose contents equal the previous one.
     */
    fun getEmoticons(): List<Emoticon> {
        /**
         * The list is mutable only so the rows can be appended in order. It leaves as a List, so
         * callers get no add or remove methods unless they cast.
         */
        val list = mutableListOf<Emoticon>()
        /**
         * Resource suffixes start at 00, while ids and token numbers start at 1, so row n uses
         * emoticons_(n-1) with token [ee_n]. For example, id 10 pairs emoticons_09 with [ee_10].
         * New rows must keep this one-step offset.
         */
        list.add(Emoticons(1 ,R.mipmap.emoticons_00,"[ee_1]"))
        list.add(Emoticons(2 ,R.mipmap.emoticons_01,"[ee_2]"))
        list.add(Emoticons(3 ,R.mipmap.emoticons_02,"[ee_3]"))
        list.add(Emoticons(4 ,R.mipmap.emoticons_03,"[ee_4]"))
        list.add(Emoticons(5 ,R.mipmap.emoticons_04,"[ee_5]"))
        list.add(Emoticons(6 ,R.mipmap.emoticons_05,"[ee_6]"))
        list.add(Emoticons(7 ,R.mipmap.emoticons_06,"[ee_7]"))
        list.add(Emoticons(8 ,R.mipmap.emoticons_07,"[ee_8]"))
        list.add(Emoticons(9 ,R.mipmap.emoticons_08,"[ee_9]"))
        list.add(Emoticons(10 ,R.mipmap.emoticons_09,"[ee_10]"))
        list.add(Emoticons(11 ,R.mipmap.emoticons_10,"[ee_11]"))
        list.add(Emoticons(12 ,R.mipmap.emoticons_11,"[ee_12]"))
        list.add(Emoticons(13 ,R.mipmap.emoticons_12,"[ee_13]"))
        list.add(Emoticons(14 ,R.mipmap.emoticons_13,"[ee_14]"))
        list.add(Emoticons(15 ,R.mipmap.emoticons_14,"[ee_15]"))
        list.add(Emoticons(16 ,R.mipmap.emoticons_15,"[ee_16]"))
        list.add(Emoticons(17 ,R.mipmap.emoticons_16,"[ee_17]"))
        list.add(Emoticons(18 ,R.mipmap.emoticons_17,"[ee_18]"))
        list.add(Emoticons(19 ,R.mipmap.emoticons_18,"[ee_19]"))
        list.add(Emoticons(20 ,R.mipmap.emoticons_19,"[ee_20]"))
        list.add(Emoticons(21 ,R.mipmap.emoticons_20,"[ee_21]"))
        list.add(Emoticons(22 ,R.mipmap.emoticons_21,"[ee_22]"))
        list.add(Emoticons(23 ,R.mipmap.emoticons_22,"[ee_23]"))
        list.add(Emoticons(24 ,R.mipmap.emoticons_23,"[ee_24]"))
        list.add(Emoticons(25 ,R.mipmap.emoticons_24,"[ee_25]"))
        list.add(Emoticons(26 ,R.mipmap.emoticons_25,"[ee_26]"))
        list.add(Emoticons(27 ,R.mipmap.emoticons_26,"[ee_27]"))
        list.add(Emoticons(28 ,R.mipmap.emoticons_27,"[ee_28]"))
        list.add(Emoticons(29 ,R.mipmap.emoticons_28,"[ee_29]"))
        list.add(Emoticons(30 ,R.mipmap.emoticons_29,"[ee_30]"))
        list.add(Emoticons(31 ,R.mipmap.emoticons_30,"[ee_31]"))
        list.add(Emoticons(32 ,R.mipmap.emoticons_31,"[ee_32]"))
        list.add(Emoticons(33 ,R.mipmap.emoticons_32,"[ee_33]"))
        list.add(Emoticons(34 ,R.mipmap.emoticons_33,"[ee_34]"))
        list.add(Emoticons(35 ,R.mipmap.emoticons_34,"[ee_35]"))
        list.add(Emoticons(36 ,R.mipmap.emoticons_35,"[ee_36]"))
        list.add(Emoticons(37 ,R.mipmap.emoticons_36,"[ee_37]"))
        list.add(Emoticons(38 ,R.mipmap.emoticons_37,"[ee_38]"))
        list.add(Emoticons(39 ,R.mipmap.emoticons_38,"[ee_39]"))
        list.add(Emoticons(40 ,R.mipmap.emoticons_39,"[ee_40]"))
        list.add(Emoticons(41 ,R.mipmap.emoticons_40,"[ee_41]"))
        list.add(Emoticons(42 ,R.mipmap.emoticons_41,"[ee_42]"))
        list.add(Emoticons(43 ,R.mipmap.emoticons_42,"[ee_43]"))
        list.add(Emoticons(44 ,R.mipmap.emoticons_43,"[ee_44]"))
        list.add(Emoticons(45 ,R.mipmap.emoticons_44,"[ee_45]"))
        list.add(Emoticons(46 ,R.mipmap.emoticons_45,"[ee_46]"))
        list.add(Emoticons(47 ,R.mipmap.emoticons_46,"[ee_47]"))
        list.add(Emoticons(48 ,R.mipmap.emoticons_47,"[ee_48]"))
        list.add(Emoticons(49 ,R.mipmap.emoticons_48,"[ee_49]"))
        list.add(Emoticons(50 ,R.mipmap.emoticons_49,"[ee_50]"))
        list.add(Emoticons(51 ,R.mipmap.emoticons_50,"[ee_51]"))
        list.add(Emoticons(52 ,R.mipmap.emoticons_51,"[ee_52]"))
        list.add(Emoticons(53 ,R.mipmap.emoticons_52,"[ee_53]"))
        list.add(Emoticons(54 ,R.mipmap.emoticons_53,"[ee_54]"))
        list.add(Emoticons(55 ,R.mipmap.emoticons_54,"[ee_55]"))
        list.add(Emoticons(56 ,R.mipmap.emoticons_55,"[ee_56]"))
        list.add(Emoticons(57 ,R.mipmap.emoticons_56,"[ee_57]"))
        list.add(Emoticons(58 ,R.mipmap.emoticons_57,"[ee_58]"))
        list.add(Emoticons(59 ,R.mipmap.emoticons_58,"[ee_59]"))
        list.add(Emoticons(60 ,R.mipmap.emoticons_59,"[ee_60]"))
        list.add(Emoticons(61 ,R.mipmap.emoticons_60,"[ee_61]"))
        list.add(Emoticons(62 ,R.mipmap.emoticons_61,"[ee_62]"))
        list.add(Emoticons(63 ,R.mipmap.emoticons_62,"[ee_63]"))
        list.add(Emoticons(64 ,R.mipmap.emoticons_63,"[ee_64]"))
        list.add(Emoticons(65 ,R.mipmap.emoticons_64,"[ee_65]"))
        list.add(Emoticons(66 ,R.mipmap.emoticons_65,"[ee_66]"))
        list.add(Emoticons(67 ,R.mipmap.emoticons_66,"[ee_67]"))
        list.add(Emoticons(68 ,R.mipmap.emoticons_67,"[ee_68]"))
        list.add(Emoticons(69 ,R.mipmap.emoticons_68,"[ee_69]"))
        list.add(Emoticons(70 ,R.mipmap.emoticons_69,"[ee_70]"))
        list.add(Emoticons(71 ,R.mipmap.emoticons_70,"[ee_71]"))
        list.add(Emoticons(72 ,R.mipmap.emoticons_71,"[ee_72]"))
        list.add(Emoticons(73 ,R.mipmap.emoticons_72,"[ee_73]"))
        list.add(Emoticons(74 ,R.mipmap.emoticons_73,"[ee_74]"))
        list.add(Emoticons(75 ,R.mipmap.emoticons_74,"[ee_75]"))
        list.add(Emoticons(76 ,R.mipmap.emoticons_75,"[ee_76]"))
        list.add(Emoticons(77 ,R.mipmap.emoticons_76,"[ee_77]"))
        list.add(Emoticons(78 ,R.mipmap.emoticons_77,"[ee_78]"))
        list.add(Emoticons(79 ,R.mipmap.emoticons_78,"[ee_79]"))
        list.add(Emoticons(80 ,R.mipmap.emoticons_79,"[ee_80]"))
        list.add(Emoticons(81 ,R.mipmap.emoticons_80,"[ee_81]"))
        /**
         * At this point the list holds 81 rows, and every id, token and resource suffix in it is
         * distinct.
         */
        return list
    }

    /** Makes the table's entries. */
    private fun Emoticons(id: Int, resourceId: Int, name: String) = Emoticon(id, resourceId, name)
}
