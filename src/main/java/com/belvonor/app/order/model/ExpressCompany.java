/*
 * Builds an in-memory lookup of express carriers from a JSON array held as a string, so a
 * carrier's name, phone text and number field can be found by its type code. Each ExpressCompany
 * instance parses that array once in its constructor, turns each element into a Company through
 * Gson, and files it in a HashMap under that Company's type. After construction the only query is
 * getCompany, which returns the stored Company for an exact type match or null. Lookups never
 * parse, and no shown code changes the map after construction, so one instance can serve any
 * number of lookups.
 */
package com.belvonor.app.order.model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import obvara.consumer.util.GsonUtils;

/**
 * Holds one parsed copy of the carrier table. Each construction costs a full parse of data plus
 * one Gson conversion per carrier, so creating a new instance for every lookup repeats all of that
 * work.
 */
public class ExpressCompany {

    /**
     * Carrier table as a JSON array literal; every object carries the string keys name, type,
     * letter, tel and number. type is the lookup key: a later object with the same type would
     * replace the earlier one in companys, so keeping types distinct keeps every object reachable.
     * tel and number may be empty strings. tel is free text that can hold several numbers
     * separated by a space or a slash, labelled text, or trailing spaces, so it cannot be treated
     * as one dialable value. Objects are grouped by letter from A to Z, but the map keeps no
     * order, so that grouping only helps editing.
     */
    private String data = "[\n" +
            "    {\n" +
            "      \"name\": \"Aramex\",\n" +
            "      \"type\": \"ARAMEX\",\n" +
            "      \"letter\": \"A\",\n" +
            "      \"tel\": \"400-631-8388\",\n" +
            "      \"number\": \"30288063886\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"安捷\",\n" +
            "      \"type\": \"ANJELEX\",\n" +
            "      \"letter\": \"A\",\n" +
            "      \"tel\": \"400-619-7776\",\n" +
            "      \"number\": \"AJ80862351\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"安信达\",\n" +
            "      \"type\": \"ANXINDA\",\n" +
            "      \"letter\": \"A\",\n" +
            "      \"tel\": \"021-54224681\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"AAE\",\n" +
            "      \"type\": \"AAEWEB\",\n" +
            "      \"letter\": \"A\",\n" +
            "      \"tel\": \"400-6100-400 021-51008888\",\n" +
            "      \"number\": \"131685763\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"安能快递\",\n" +
            "      \"type\": \"ANEEX\",\n" +
            "      \"letter\": \"A\",\n" +
            "      \"tel\": \"\",\n" +
            "      \"number\": \"30000014025846\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"安能\",\n" +
            "      \"type\": \"ANE\",\n" +
            "      \"letter\": \"A\",\n" +
            "      \"tel\": \"40010-40088\",\n" +
            "      \"number\": \"220014594841\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"黑狗\",\n" +
            "      \"type\": \"BLACKDOG\",\n" +
            "      \"letter\": \"B\",\n" +
            "      \"tel\": \"400-106-1234\",\n" +
            "      \"number\": \"1002868661\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"百福东方\",\n" +
            "      \"type\": \"EES\",\n" +
            "      \"letter\": \"B\",\n" +
            "      \"tel\": \"400-706-0609\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"百世快运\",\n" +
            "      \"type\": \"BSKY\",\n" +
            "      \"letter\": \"B\",\n" +
            "      \"tel\": \"\",\n" +
            "      \"number\": \"10288328982\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"程光\",\n" +
            "      \"type\": \"FLYWAYEX\",\n" +
            "      \"letter\": \"C\",\n" +
            "      \"tel\": \"0064-09-2759536\",\n" +
            "      \"number\": \"100001362043\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"德邦\",\n" +
            "      \"type\": \"DEPPON\",\n" +
            "      \"letter\": \"D\",\n" +
            "      \"tel\": \"95353\",\n" +
            "      \"number\": \"5180435727\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"DPEX\",\n" +
            "      \"type\": \"DPEX\",\n" +
            "      \"letter\": \"D\",\n" +
            "      \"tel\": \"0755-88297707\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"DHL\",\n" +
            "      \"type\": \"DHL\",\n" +
            "      \"letter\": \"D\",\n" +
            "      \"tel\": \"800-810-8000 400-810-8000\",\n" +
            "      \"number\": \"5846399171\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"大田\",\n" +
            "      \"type\": \"DTW\",\n" +
            "      \"letter\": \"D\",\n" +
            "      \"tel\": \"400-626-1166\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"D速\",\n" +
            "      \"type\": \"DEXP\",\n" +
            "      \"letter\": \"D\",\n" +
            "      \"tel\": \"0531-88636363\",\n" +
            "      \"number\": \"616906328376\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"EMS\",\n" +
            "      \"type\": \"EMS\",\n" +
            "      \"letter\": \"E\",\n" +
            "      \"tel\": \"40080-11183\",\n" +
            "      \"number\": \"9572253781500\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"平安快递\",\n" +
            "      \"type\": \"EFSPOST\",\n" +
            "      \"letter\": \"E\",\n" +
            "      \"tel\": \"0773-2315320\",\n" +
            "      \"number\": \"EF990157553NZ\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"EWE\",\n" +
            "      \"type\": \"EWE\",\n" +
            "      \"letter\": \"E\",\n" +
            "      \"tel\": \"1300-09-6655\",\n" +
            "      \"number\": \"mhu00061\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"FedEx国际\",\n" +
            "      \"type\": \"FEDEXIN\",\n" +
            "      \"letter\": \"F\",\n" +
            "      \"tel\": \"800-988-1888 400-886-1888\",\n" +
            "      \"number\": \"808446554948\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"富腾达\",\n" +
            "      \"type\": \"FTD\",\n" +
            "      \"letter\": \"F\",\n" +
            "      \"tel\": \"0064-09-4432342\",\n" +
            "      \"number\": \"NZ1200523\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"FedEx\",\n" +
            "      \"type\": \"FEDEX\",\n" +
            "      \"letter\": \"F\",\n" +
            "      \"tel\": \"800-988-1888 400-886-1888\",\n" +
            "      \"number\": \"120949498648\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"凤凰\",\n" +
            "      \"type\": \"PHOENIXEXP\",\n" +
            "      \"letter\": \"F\",\n" +
            "      \"tel\": \"010-85826200\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"共速达\",\n" +
            "      \"type\": \"GSD\",\n" +
            "      \"letter\": \"G\",\n" +
            "      \"tel\": \"400-111-0005\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"能达\",\n" +
            "      \"type\": \"ND56\",\n" +
            "      \"letter\": \"G\",\n" +
            "      \"tel\": \"400-6886-765\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"飞洋\",\n" +
            "      \"type\": \"GCE\",\n" +
            "      \"letter\": \"G\",\n" +
            "      \"tel\": \"010-87785733\",\n" +
            "      \"number\": \"GC501115760US\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"国通\",\n" +
            "      \"type\": \"GTO\",\n" +
            "      \"letter\": \"G\",\n" +
            "      \"tel\": \"4001-111-123\",\n" +
            "      \"number\": \"2840737926\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"百世快递\",\n" +
            "      \"type\": \"HTKY\",\n" +
            "      \"letter\": \"H\",\n" +
            "      \"tel\": \"4009565656\",\n" +
            "      \"number\": \"350630538314\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"恒路\",\n" +
            "      \"type\": \"HENGLU\",\n" +
            "      \"letter\": \"H\",\n" +
            "      \"tel\": \"400-182-6666\",\n" +
            "      \"number\": \"03122576\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"华企\",\n" +
            "      \"type\": \"HQKY\",\n" +
            "      \"letter\": \"H\",\n" +
            "      \"tel\": \"400-626-2356\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"鸿远\",\n" +
            "      \"type\": \"HYE\",\n" +
            "      \"letter\": \"H\",\n" +
            "      \"tel\": \"\",\n" +
            "      \"number\": \"LB603036351US\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"嘉里物流\",\n" +
            "      \"type\": \"KERRY\",\n" +
            "      \"letter\": \"J\",\n" +
            "      \"tel\": \"852-2410-3600\",\n" +
            "      \"number\": \"316B455817673\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"佳吉\",\n" +
            "      \"type\": \"JIAJI\",\n" +
            "      \"letter\": \"J\",\n" +
            "      \"tel\": \"400-820-5566\",\n" +
            "      \"number\": \"729976312\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"佳怡\",\n" +
            "      \"type\": \"JIAYI\",\n" +
            "      \"letter\": \"J\",\n" +
            "      \"tel\": \"400-631-9999\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"京广\",\n" +
            "      \"type\": \"KKE\",\n" +
            "      \"letter\": \"J\",\n" +
            "      \"tel\": \"852-23329918\",\n" +
            "      \"number\": \"7102293245\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"加运美\",\n" +
            "      \"type\": \"TMS\",\n" +
            "      \"letter\": \"J\",\n" +
            "      \"tel\": \"0769-85515555 \",\n" +
            "      \"number\": \"2197050107\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"急先达\",\n" +
            "      \"type\": \"JOUST\",\n" +
            "      \"letter\": \"J\",\n" +
            "      \"tel\": \"400-694-1256\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"晋越\",\n" +
            "      \"type\": \"PEWKEE\",\n" +
            "      \"letter\": \"J\",\n" +
            "      \"tel\": \"台北：+886-2-25016988澳门：00853-28520722福建：0592-5569715广东：0769-88763939\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"京东\",\n" +
            "      \"type\": \"JD\",\n" +
            "      \"letter\": \"J\",\n" +
            "      \"tel\": \"\",\n" +
            "      \"number\": \"12290972964\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"跨越\",\n" +
            "      \"type\": \"KYEXPRESS\",\n" +
            "      \"letter\": \"K\",\n" +
            "      \"tel\": \"4008-098-098\",\n" +
            "      \"number\": \"2628904\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"快捷\",\n" +
            "      \"type\": \"FASTEXPRESS\",\n" +
            "      \"letter\": \"K\",\n" +
            "      \"tel\": \"4008-333-666\",\n" +
            "      \"number\": \"536135784093\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"联昊通\",\n" +
            "      \"type\": \"LTS\",\n" +
            "      \"letter\": \"L\",\n" +
            "      \"tel\": \"400-888-8887\",\n" +
            "      \"number\": \"236012014633\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"龙邦\",\n" +
            "      \"type\": \"LBEX\",\n" +
            "      \"letter\": \"L\",\n" +
            "      \"tel\": \"021-59218889\",\n" +
            "      \"number\": \"686013186447\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"民航\",\n" +
            "      \"type\": \"CAE\",\n" +
            "      \"letter\": \"M\",\n" +
            "      \"tel\": \"4008-17-4008\",\n" +
            "      \"number\": \"CAE602232295\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"配思航宇\",\n" +
            "      \"type\": \"PEISI\",\n" +
            "      \"letter\": \"P\",\n" +
            "      \"tel\": \"010-65489928\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"全峰\",\n" +
            "      \"type\": \"QFKD\",\n" +
            "      \"letter\": \"Q\",\n" +
            "      \"tel\": \"4001-000-001\",\n" +
            "      \"number\": \"720166045326\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"全一\",\n" +
            "      \"type\": \"APEX\",\n" +
            "      \"letter\": \"Q\",\n" +
            "      \"tel\": \"400-663-1111\",\n" +
            "      \"number\": \"112393742650\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"全晨\",\n" +
            "      \"type\": \"QCKD\",\n" +
            "      \"letter\": \"Q\",\n" +
            "      \"tel\": \"0769-82026703\",\n" +
            "      \"number\": \"2233244233\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"如风达\",\n" +
            "      \"type\": \"RFD\",\n" +
            "      \"letter\": \"R\",\n" +
            "      \"tel\": \"400-010-6660\",\n" +
            "      \"number\": \"6800000635515\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"顺丰\",\n" +
            "      \"type\": \"SFEXPRESS\",\n" +
            "      \"letter\": \"S\",\n" +
            "      \"tel\": \"95338\",\n" +
            "      \"number\": \"952727764582\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"申通\",\n" +
            "      \"type\": \"STO\",\n" +
            "      \"letter\": \"S\",\n" +
            "      \"tel\": \"95543\",\n" +
            "      \"number\": \"403234843091\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"苏宁\",\n" +
            "      \"type\": \"SUNING\",\n" +
            "      \"letter\": \"S\",\n" +
            "      \"tel\": \"95315\",\n" +
            "      \"number\": \"SN0030000041011500\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"三态\",\n" +
            "      \"type\": \"SFC\",\n" +
            "      \"letter\": \"S\",\n" +
            "      \"tel\": \"400-881-8106\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"盛辉\",\n" +
            "      \"type\": \"SHENGHUI\",\n" +
            "      \"letter\": \"S\",\n" +
            "      \"tel\": \"400-822-2222\",\n" +
            "      \"number\": \"238601965\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"盛丰\",\n" +
            "      \"type\": \"SFWL\",\n" +
            "      \"letter\": \"S\",\n" +
            "      \"tel\": \"4008-556688\",\n" +
            "      \"number\": \"39562381\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"速尔\",\n" +
            "      \"type\": \"SURE\",\n" +
            "      \"letter\": \"S\",\n" +
            "      \"tel\": \"400-158-9888\",\n" +
            "      \"number\": \"880218258595\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"天天\",\n" +
            "      \"type\": \"TTKDEX\",\n" +
            "      \"letter\": \"T\",\n" +
            "      \"tel\": \"4001-888-888\",\n" +
            "      \"number\": \"560623753489\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"天地华宇\",\n" +
            "      \"type\": \"HOAU\",\n" +
            "      \"letter\": \"T\",\n" +
            "      \"tel\": \"400-808-6666\",\n" +
            "      \"number\": \"020286402\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"TNT\",\n" +
            "      \"type\": \"TNT\",\n" +
            "      \"letter\": \"T\",\n" +
            "      \"tel\": \"800-820-9868\",\n" +
            "      \"number\": \"335939905\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"UPS\",\n" +
            "      \"type\": \"UPS\",\n" +
            "      \"letter\": \"U\",\n" +
            "      \"tel\": \"800-820-8388 400-820-8388\",\n" +
            "      \"number\": \"1ZV6509Y0468336755\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"万庚\",\n" +
            "      \"type\": \"VANGEN\",\n" +
            "      \"letter\": \"V\",\n" +
            "      \"tel\": \"\",\n" +
            "      \"number\": \"000000092332\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"万家物流\",\n" +
            "      \"type\": \"WANJIA\",\n" +
            "      \"letter\": \"W\",\n" +
            "      \"tel\": \"4001-156-561\",\n" +
            "      \"number\": \"31000001425628\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"文捷航空\",\n" +
            "      \"type\": \"GZWENJIE\",\n" +
            "      \"letter\": \"W\",\n" +
            "      \"tel\": \"020-36680069\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"万象\",\n" +
            "      \"type\": \"EWINSHINE\",\n" +
            "      \"letter\": \"W\",\n" +
            "      \"tel\": \"400-820-8088\",\n" +
            "      \"number\": \"2225195562855\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"信丰\",\n" +
            "      \"type\": \"XFEXPRESS\",\n" +
            "      \"letter\": \"X\",\n" +
            "      \"tel\": \"4008-306-333\",\n" +
            "      \"number\": \"137417768454\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"新邦\",\n" +
            "      \"type\": \"XBWL\",\n" +
            "      \"letter\": \"X\",\n" +
            "      \"tel\": \"4008-000-222\",\n" +
            "      \"number\": \"27454784\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"圆通\",\n" +
            "      \"type\": \"YTO\",\n" +
            "      \"letter\": \"Y\",\n" +
            "      \"tel\": \"021-69777888 021-69777999\",\n" +
            "      \"number\": \"100668657244\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"韵达\",\n" +
            "      \"type\": \"YUNDA\",\n" +
            "      \"letter\": \"Y\",\n" +
            "      \"tel\": \"95546\",\n" +
            "      \"number\": \"1202237859178\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"邮政包裹\",\n" +
            "      \"type\": \"CHINAPOST\",\n" +
            "      \"letter\": \"Y\",\n" +
            "      \"tel\": \"11185\",\n" +
            "      \"number\": \"9610027635439\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"宜送\",\n" +
            "      \"type\": \"YIEXPRESS\",\n" +
            "      \"letter\": \"Y\",\n" +
            "      \"tel\": \"\",\n" +
            "      \"number\": \"0125194699\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"优速\",\n" +
            "      \"type\": \"UC56\",\n" +
            "      \"letter\": \"Y\",\n" +
            "      \"tel\": \"400-1111-119\",\n" +
            "      \"number\": \"518148752202\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"易达通\",\n" +
            "      \"type\": \"QEXPRESS\",\n" +
            "      \"letter\": \"Y\",\n" +
            "      \"tel\": \"0064-09-8388681\",\n" +
            "      \"number\": \"ZY030841509NZ\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"易通达\",\n" +
            "      \"type\": \"ETD\",\n" +
            "      \"letter\": \"Y\",\n" +
            "      \"tel\": \"0898-65339299\",\n" +
            "      \"number\": \"8000199455\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"运通\",\n" +
            "      \"type\": \"YTEXPRESS\",\n" +
            "      \"letter\": \"Y\",\n" +
            "      \"tel\": \"0769-81156999\",\n" +
            "      \"number\": \"666316719\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"越丰\",\n" +
            "      \"type\": \"YFEXPRESS\",\n" +
            "      \"letter\": \"Y\",\n" +
            "      \"tel\": \"(852) 2390 9969 \",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"亚风\",\n" +
            "      \"type\": \"BROADASIA\",\n" +
            "      \"letter\": \"Y\",\n" +
            "      \"tel\": \"4001-000-002\",\n" +
            "      \"number\": \"50042647157\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"远成\",\n" +
            "      \"type\": \"YCGWL\",\n" +
            "      \"letter\": \"Y\",\n" +
            "      \"tel\": \"400-820-1646\",\n" +
            "      \"number\": \"300011079526\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"原飞航\",\n" +
            "      \"type\": \"YFHEX\",\n" +
            "      \"letter\": \"Y\",\n" +
            "      \"tel\": \"0755-29778899 / 29778100\",\n" +
            "      \"number\": \"8090337382\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"源安达\",\n" +
            "      \"type\": \"YADEX\",\n" +
            "      \"letter\": \"Y\",\n" +
            "      \"tel\": \"0769-85021875\",\n" +
            "      \"number\": \"\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"中通\",\n" +
            "      \"type\": \"ZTO\",\n" +
            "      \"letter\": \"Z\",\n" +
            "      \"tel\": \"95311\",\n" +
            "      \"number\": \"421447644512\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"宅急送\",\n" +
            "      \"type\": \"ZJS\",\n" +
            "      \"letter\": \"Z\",\n" +
            "      \"tel\": \"400-6789-000\",\n" +
            "      \"number\": \"A002083939830\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"中铁物流\",\n" +
            "      \"type\": \"ZTKY\",\n" +
            "      \"letter\": \"Z\",\n" +
            "      \"tel\": \"400-000-5566\",\n" +
            "      \"number\": \"119005886864\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"中邮\",\n" +
            "      \"type\": \"CNPL\",\n" +
            "      \"letter\": \"Z\",\n" +
            "      \"tel\": \"11183\",\n" +
            "      \"number\": \"NE88379114242\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"中铁快运\",\n" +
            "      \"type\": \"CRE\",\n" +
            "      \"letter\": \"Z\",\n" +
            "      \"tel\": \"95572\",\n" +
            "      \"number\": \"k19110633973\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"name\": \"中国东方\",\n" +
            "      \"type\": \"COE\",\n" +
            "      \"letter\": \"Z\",\n" +
            "      \"tel\": \"755-83575000\",\n" +
            "      \"number\": \"\"\n" +
            "    }\n" +
            "  ]";

    /**
     * Maps each Company's type code to its Company. It is filled only by the constructor and read
     * only by getCompany. Being a plain HashMap it keeps no order, and keys compare with
     * String.equals, so case and surrounding spaces must match exactly; with all types in data
     * distinct, it ends up with one entry per array object.
     */
    private HashMap<String, Company> companys;

    /**
     * Fills companys from data in three steps: parse the whole literal with JSONArray, convert
     * each element to a Company with Gson, then put it under its type. A JSONException at any
     * point skips the remaining elements but keeps the entries already added, and the constructor
     * still returns normally, so a caller cannot tell a partial table from a full one except
     * through getCompany results.
     */
    public ExpressCompany() {
        // Created before the try, so even when parsing fails at the first step the map is
        // non-null, and getCompany returns null instead of throwing a NullPointerException.
        companys = new HashMap<>();
        try {
            // org.json parses the whole literal here, which also checks its syntax; a single
            // misplaced comma or quote in data throws at this point and leaves the map empty.
            JSONArray array = new JSONArray(data);
            // Walks the elements in array order, top to bottom as written in data. Each iteration
            // adds exactly one map entry, unless its type repeats an earlier one, in which case it
            // overwrites that entry instead.
            for (int i = 0; i < array.length(); i++) {
                // Each element is read back as a string and handed to Gson, which fills Company's
                // fields from the keys of the same name. The letter key has no matching field in
                // Company, so it is not kept on the result. A new Gson instance comes from
                // GsonUtils.createGson on every iteration rather than being reused across the
                // loop.
                Company company = GsonUtils.createGson().fromJson(array.getString(i), Company.class);
                // Keyed by the parsed type. An element missing its type key would leave type null;
                // HashMap accepts that as a null key, and getCompany would then return that record
                // only when called with null. Values are never null here, because a null company
                // would fail on getType before put runs.
                companys.put(company.getType(), company);
            }
        } catch (JSONException e) {
            // The exception is only printed, with no rethrow and no flag set. A broken edit to
            // data therefore shows up later, as getCompany returning null for codes that appear in
            // the literal.
            e.printStackTrace();
        }
    }

    /**
     * Looks up a carrier by its exact type code, such as one of the uppercase type values in data.
     * A code that is unknown, differently cased or padded finds no key and yields null: a type
     * present in data but passed in lower case returns null. The result is the Company stored in
     * the map, not a copy, and its fields are public, so a caller that assigns to them changes
     * what every later lookup on this instance returns.
     */
    public Company getCompany(String type) {
        // containsKey guards get, so null here means the key is absent. Because the constructor
        // never stores a null value, get alone would return the same result.
        return companys.containsKey(type) ? companys.get(type) : null;
    }

    /**
     * One carrier record as bound by Gson. Being static, it needs no enclosing ExpressCompany
     * instance, so Gson can create it on its own through the implicit no-argument constructor;
     * final prevents subclassing. Its fields are named exactly like the JSON keys in data, which
     * is how each key reaches its field.
     */
    public final static class Company {

        /**
         * Carrier code, and also this record's key in companys. Assigning a new value after
         * construction leaves the record filed under the old code, so getCompany with the new code
         * would not find it.
         */
        public String type;
        /**
         * Taken from the number key; an empty string when data gives no value for this carrier.
         */
        public String number;
        /**
         * Display name from the name key, in whatever script the literal uses; never trimmed or
         * changed.
         */
        public String name;
        /**
         * Phone text from the tel key, kept exactly as written, including trailing spaces; may be
         * empty or hold several numbers and labels in one string.
         */
        public String tel;

        /**
         * Returns the name as Gson set it; null only if the element had no name key.
         */
        public String getName() {
            return name;
        }

        /**
         * The constructor calls this to choose the map key, so its value at parse time decides
         * where the record is filed.
         */
        public String getType() {
            return type;
        }

        /**
         * Returns the raw tel text without splitting or trimming, so a caller wanting one number
         * must split it itself.
         */
        public String getTel() {
            return tel;
        }

        /**
         * Returns number unchanged; an empty string means data held no value for this carrier,
         * while null would mean the key was missing.
         */
        public String getNumber() {
            return number;
        }
    }

}
