/*
 * Converts a digit string to Persian words. Convert strips separators, the fractional part and
 * minus signs, then left-pads the number to a multiple of three digits. It walks the three-digit
 * groups from the left, and ConvertDigit names each group through Convert3digit and appends the
 * scale word matching the digits still remaining. Convert then trims a trailing conjunction and
 * can append the toman currency word.
 */
package com.valdelix.utilities;

public class NumberToWords {
    //------------------- تعاریف آرایه های واحد صدگان
    private static String[] Sadgan = { //اعداد 100 تا 900
            "یکصد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد", "هفتصد", "هشتصد",   "نهصد"
    };
    private static String[] Dahgan = { //اعداد 20 تا 90
            "بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد",   "نود"
    };
    private static String[] Dahgan1 = { //اعداد 10 تا 19
            "ده", "یازده", "دوازده", "سیزده", "چهارده", "پانزده", "شانزده", "هفده", "هجده", "نوزده"
    };
    private static String[] Yekan = { //اعداد 1 تا 9
            "یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت",   "نه"
    };
    private static String[] Martabeh = { //توان 3 و بالاتر
            " هزار ", " میلیون ", " میلیارد ", " هزار میلیارد "," ده هزار میلیارد "," صدهزار میلیارد "
    };

    public static String Convert(String digit, boolean addCurrency){
        int len, i, j;
        String s, Dec="";
        StringBuilder result;
        String s1, str = "";

        //پاکسازی کاراکترهای اضافی
        s = digit.replace(",", "").replace("/","").trim();
        if (s.equals("")) return str;

        int index = s.indexOf('.'); //جداسازی قسمت صحیح از قسمت اعشاری
        if (index > 0) {
            Dec = s.substring(index);
            s = s.substring(0,index);
        }

        if (s.charAt(0) == '-') s = s.substring(1);
        if (s.charAt(s.length() - 1) == '-') s = remove(s,s.length() - 1,1);
        if (s.equals("0") ) return "صفر";
        //تنظیم طول رشته متناسب با گروه بندی سه رقمی
        if (s.length()%3 == 1) s = "00" + s;
        else if (s.length()%3 == 2) s = "0" + s;
        len = s.length();
        // i counts the digits from the current group to the end, so for "012345" it is 6 and then
        // 3.
        i = len;

        //تشکیل گروه های سه رقمی و تبدیل
        result = new StringBuilder(64);
        for (j = 0; j < len; j+=3) {
            s1 = ConvertDigit(s.substring(j, j + 3), i);
            result.append(s1);
            i -= 3;
        }

        //حذف واو آخر در صورت وجود
        str = result.toString();
        if (!str.equals("")) {
            int temp = str.lastIndexOf("و");
            // Removes the conjunction letter when it is among the last two characters, except when
            // the final digit is 2, because the word for two itself ends in that letter.
            if ((temp == str.length() -1 || temp == str.length() -2) && s.charAt(s.length() - 1) != '2')
                str = remove(str, temp, 1);
            if (!Dec.equals("")) remove(Dec,0,1);
        }

        if (addCurrency)
            str = str.trim() + " تومان ";

        return str;
    }
    private static String ConvertDigit(String digit, int i) {
        String str;

        str = Convert3digit(digit);
        //توان گروه سه رقمی
        String s = "";
        if (i > 3 && !str.equals("")) {
            // i/3 - 2 picks the scale word: i = 6 gives index 0 (thousand) and i = 9 gives index 1
            // (million). The last group (i = 3) gets no scale word, and neither do groups beyond
            // the table.
            if (i/3 - 2 < Martabeh.length) s = Martabeh[i/3 - 2] + " و ";
            else s = "";
        }

        return str + s;
    }

    private static String Convert3digit( String digit) {

        String result, s, sadgan = "", dahgan = "", yekan = "";

        s = digit.trim();
        // An all-zero group yields empty text, so ConvertDigit adds no scale word for it;
        // "1000000" reads as one million without a thousand.
        if (s.length()%3 != 0 || s.equals("000")) return "";

        //تبدیل صدگان
        if (s.charAt(0) != '0')
            sadgan = Sadgan[Integer.parseInt(s.substring(0,1)) - 1] + " و ";

        //تبدیل یکان
        if (s.charAt(2) != '0')
            yekan = Yekan[Integer.parseInt(s.substring(2)) - 1];

        //تبدیل دهگان
        if (s.charAt(1) != '0') {
            // Subtracting 48 gives the tens digit, and subtracting 2 more is needed because Dahgan
            // starts at twenty; for example, '5' gives index 3.
            if (s.charAt(1) != '1')
                dahgan = Dahgan[s.charAt(1)-48-2] + " و ";
            else {
                // A tens digit of 1 means a teen word from Dahgan1, indexed by the units digit,
                // replaces the separate units word; "13" gives index 3.
                yekan = ""; //پاک کردن داده یکان در بالا
                dahgan = Dahgan1[Integer.parseInt(s.substring(2))];
            }
        }

        result = sadgan + dahgan + yekan;
        // A group ending in hundreds or tens with nothing after them ends with " و ", which puts
        // the letter second from last, so it is dropped.
        if (result.charAt(result.length() - 2) == 'و')
            result = remove(result, result.length() - 2, 1);


        return result;
    }

    private static String remove(String string, int beginIndex, int length){
        String s1 = string.substring(0, beginIndex);
        String s2 = string.substring(beginIndex+length);
        return s1 + s2;
    }
}
