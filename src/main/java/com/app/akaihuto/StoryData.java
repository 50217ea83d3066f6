/*
 * Seeds a fixed 35-row story table into the private SharedPreferences file "StoryDataShare" on
 * first use and serves it back as single rows and as lookup maps. Each row has four string columns
 * (storyId, strId, storyData text, playbackId) stored under keys suffixed with the 1-based row
 * number, plus a row count under dataSize and a done flag under AlreadySave. getStoryData reads
 * one row and seeds first if needed, and the other readers reach the stored rows through it. Four
 * static maps cache the derived lookups; each is built on its first call and then reused for the
 * life of the process.
 */
package com.app.akaihuto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class StoryData {
    /**
     * ストーリーに必要な外部定数を保持するクラス
     */

    // 読み込み結果のキャッシュ
    private static HashMap <String, HashMap> rowByPlaybackId = null;
    /**
     * Key is a two-element list [playbackId, strId]; a freshly built list still finds its entry
     * because ArrayList equality and hash compare contents in order.
     */
    private static HashMap <ArrayList, String> rowIdByPlaybackIdStrId = null;
    /**
     * Row number as a string ("1".."35") to that row's story text.
     */
    private static HashMap <String, String> storyTextByRowId = null;
    /**
     * playbackId to storyId, built by getIdWithStoryId and read through getStoryIdWithPlaybackId.
     */
    private static HashMap <String, String> storyIdByPlaybackId = null;

    /**
     * Nothing needs setting up here; callers use the static members.
     */
    StoryData() {}

    // 配列の中身　ここから

    public static void setStoryData(Activity activity){
        // Every method opens this same file name, so they all see the rows written below.
        SharedPreferences preferences = activity.getSharedPreferences("StoryDataShare", Context.MODE_PRIVATE);
        // AlreadySave reads as "NO" when the key is absent, so a fresh store is seeded once; any
        // other stored value skips seeding.
        String AlreadySave = preferences.getString("AlreadySave","NO");
        if(AlreadySave.equals("NO")){
            SharedPreferences.Editor editor = preferences.edit();

            // The four lists below are parallel: index i of each forms row i+1. The write loop
            // runs to storyId.size(), so the other lists must be at least that long, and any extra
            // entries are dropped.
            ArrayList<String> storyId = new ArrayList<>();
            storyId.add("0");
            storyId.add("0");
            storyId.add("0");
            storyId.add("0");
            storyId.add("1");
            storyId.add("1");
            storyId.add("1");
            storyId.add("14");
            storyId.add("14");
            storyId.add("24");
            storyId.add("24");
            storyId.add("24");
            storyId.add("34");
            storyId.add("34");
            storyId.add("44");
            storyId.add("44");
            storyId.add("54");
            storyId.add("54");
            storyId.add("54");
            storyId.add("64");
            storyId.add("64");
            storyId.add("74");
            storyId.add("74");
            storyId.add("84");
            storyId.add("84");
            storyId.add("94");
            storyId.add("100");
            storyId.add("100");
            storyId.add("100");
            storyId.add("100");
            storyId.add("100");
            storyId.add("100");
            storyId.add("100");
            storyId.add("100");
            storyId.add("100");
            // Position of a row within its playback group, restarting at 1 for each group; group
            // 2, for example, holds rows 5-7 with strId 1, 2, 3.
            ArrayList<String> strId = new ArrayList<>();
            strId.add("1");
            strId.add("2");
            strId.add("3");
            strId.add("4");
            strId.add("1");
            strId.add("2");
            strId.add("3");
            strId.add("1");
            strId.add("2");
            strId.add("1");
            strId.add("2");
            strId.add("3");
            strId.add("1");
            strId.add("2");
            strId.add("1");
            strId.add("2");
            strId.add("1");
            strId.add("2");
            strId.add("3");
            strId.add("1");
            strId.add("2");
            strId.add("1");
            strId.add("2");
            strId.add("1");
            strId.add("2");
            strId.add("1");
            strId.add("1");
            strId.add("2");
            strId.add("3");
            strId.add("4");
            strId.add("5");
            strId.add("6");
            strId.add("7");
            strId.add("8");
            strId.add("9");
            // Story text per row; the '|' characters are stored verbatim as part of the text.
            ArrayList<String> storyDataArray = new ArrayList<String>();
            storyDataArray.add("俺は、独身でそこらにいる普通のサラリーマン。|今日も残業で夜、見慣れた薄暗い街灯に照らされた道を歩く。||ふと目をやると、茂みに赤い封筒が落ちていた。");
            storyDataArray.add("その時、普通に無視すれば良かったんだが、人が落とした手紙という物は何故か気になって仕方がない。|むかしっから変わらない、俺の小さい頃からの悪いクセだ。|手に取ると赤い封筒はまだ未開封だったので家に帰り開けてみることにした。");
            storyDataArray.add("家に帰りカバンを置くなり手紙を開封した。|切手も住所もない封筒を開けると中には「写真」と「髪の毛」・・・。");
            storyDataArray.add("そして、不思議な事が書いてある「手紙」が１通入っていた。|気味が悪かったが何か意味がありそうなこの手紙の内容を解読する事にした。");
            storyDataArray.add("その日は疲れていたのもあり、その場で寝てしまった。|次の日、本当は捨てようと思っていた赤い封筒も会社に遅刻しそうになってバタバタしていて、そのままにしていた。");
            storyDataArray.add("この日も遅めの帰り道。昨日、封筒を拾った場所を通りかかった時、また同じ場所に赤い封筒が落ちていた。|しかも、昨日とは違って封筒は一枚だけではなく、何枚も落ちていた。|いったい次は何が書かれてあるんだろう。");
            storyDataArray.add("送っている人物のことなんか気にせずに俺は、内容が気になっていた。|俺は本当に最低な奴だ。興味本位でまた家に持って帰ってしまった。|昨日と同じ机の上で封筒を開けてみると中には昨日と同じ「写真」と「髪の毛」そして、不思議なことが書いてある「手紙」が一通入っていた。");
            storyDataArray.add("赤い封筒の事を考えているといつの間にか朝を迎えていた・・・|それから、次の日も赤い封筒が落ちていた。もちろん拾ってしまった。|仕事帰り、封筒を拾っては怪文章の謎を解く事が俺の日課でもあり楽しみでもあった。");
            storyDataArray.add("普通なら怖いとか気味が悪いとか、そんな感情がわいてくると思うのだが|その時はまだ無心で、謎を解く事しか考えてなかった。|今日も順番に封筒の中身を見ていく事にした。");
            storyDataArray.add("封筒を全部見た後、俺は違和感を覚えた。|封筒の中に入っていた写真をみると俺と同じ帰り道を撮っているようにも見えた。||そして、最後に撮っている写真をみてみると、手紙を拾った場所だった。|もしかすると監視されているのかも？でも、それなら声をかけて来るはず・・・などと、酒を飲みながら考えているといつのまにか寝ていた。|朝、俺は昨日の事もあり周りを警戒しながら会社に向かった。|しかし、特に変わらない。|気配を感じる事もなかった");
            storyDataArray.add("赤い封筒の事を同僚に話してみた。||同僚「赤い封筒？なんだそれ？」||俺「いや、毎日同じ場所に落ちてて拾って封筒の中を空けてみたんだけど髪の毛と写真と怪文章が入っててさぁ」||同僚「気持ちわり！なんだそれ、お前よくひろえるな」||俺「自分でもやってはいけない事だって分かってる。でも、書いている人は何の為にやってんのか気になって仕方なくて」||同僚「まぁ、お前すきだもんな謎解き系とか・・・でも、後に引けない状態になっちまうぞ。」||何も解決はしなかったんだが、誰かに相談する事によって少し気が楽になった気がした。");
            storyDataArray.add("帰り道、やっぱり赤い封筒は落ちていた。中身はいつもと同じ。それから、しばらく写真と怪文書を解く生活が続いた");
            storyDataArray.add("怪文章と、もう一枚の文章はいったい何を伝えたいのだろう。この送り主の一日の行動を文章にしているようにも見えた。|「わたしに会うとみんなないてる」「みんなあやまってくる」いったい何の話をしているのだろう。||みんなが恐怖を覚えるくらい、すごい姿をしているのだろうか？|これまで読んできた文章を見て俺なりにまとめた結果。");
            storyDataArray.add("この人は、写真を撮ることが好きで病院から勝手に脱走している。|追いかけてくる医者から逃げながら。町を今も彷徨いながら『あなた』と言う人物を探している。||ただ、「もうよなか、どこでねようかな・・・」「しらないひとのいえ」とあるが、この人は帰る場所がないのだろうか・・・|| その後の「きのうにひきのとりがしんだ」「うめてあげたよ・・・」？ペットだった鳥でも持ち歩いていたのか？||そんな事を考えているといつの間にか寝ていた。|怪文章の謎が解けても誰に対するメッセージなのか、何を伝えたいのかはいまだに分からないままだった。||今日も変わらず同じ場所に手紙は落ちている。|「君はいったいどこに行こうとしてるんだー？」なんて鼻歌を絡めながら『探偵』になった気分で当たり前のように家に持って帰った。");
            storyDataArray.add("おじさんが傘を貸してくれた？「よく貸してくれたな、二本持っていたのかな？」|ただ、「ついでにくつもかしてくれた！」と言っているが普通、靴も貸すか？||ちょっとまてよ・・・。俺は今まで拾ってきた文章を読みかえした。|14枚目の『先生が私はきけんなひとって』　17枚目の『しらないひとのいえ』　20枚目の『きのうにひきのとりがしんだ。』　32枚目『わたしにあうひとはみんなないてる』|こいつ、まさか・・・いや、そんな事はないだろう流石に・・・");
            storyDataArray.add("だんだん文章の意味がわかってきたような気がしたが|勝手に文章をつなげては、一人で怖がって布団に包まっていたら、いつの間にか寝ていた。||最近、人の手紙を読む以外になにもしていないな・・・||翌日・・・||「さっ！今日もなぞなぞしますか。」");
            storyDataArray.add("こいつは、世間でいう『メンヘラ』という感じなのか？|手紙の内容的にそんな感じにも思えてきた。||俺が拾っているから返事なんてそいつに返ってくるわけがない。|それなのに一方的に送りつけている");
            storyDataArray.add("病院から逃げて来ただけあって結構やばい感じがするな・・・|『あなたとけっこんするの』なんて言ってるし・・・||『おとなりのひとねてる、かりちゃってもいいよね。』いや、だめだろ・・・どんな状況なんだよ。||写真をみてみると、俺のしってる場所ばかりで|この人物はこの周辺にいると思うんだが・・・一度もそれっぽい人を見たことがない。");
            storyDataArray.add("俺は、今日もそのまま眠りについた。|今日は怖い夢を見た。俺が寝ている布団の前で髪の毛がほとんどない女の人がうつむいて沈黙のまま立っているだけ。|しゃべることもなければ動くこともない。それからは、あまり記憶がない。|気味悪い夢をみたなーとか思いながらも赤い封筒を拾って帰った。");
            storyDataArray.add("文章が、おかしい・・・|言語がおかしくなっている。||俺は、だんだん怖くなってきた。|なんなんだこいつ。まじでやばいやつじゃん。||63枚目『がみのげもうない・・・』|これ、俺の夢に出てきた女もそうだった・・・髪の毛が全然なかった。||自分で引っこ抜いた毛だったのか!?");
            storyDataArray.add("そして、写真をみて思った。|なんか、俺の帰り道と似てないか？|俺は次の日も封筒をとった。でもこの時から恐怖と興味が混ざりあって頭がわけわかんなくなっていた。");
            storyDataArray.add("あきらかに書いている人間がおかしくなっていることに気付いた・・・|そして、写真をみてやっと俺宛に書いていることが分かった。|写真は俺がすんでいるアパートを撮っていた。||まじかよ・・・|「いや、まてたまたま同じアパートに住んでるのかもしれねぇ・・・」|とかなんとか、一人で解釈しながら平常を保っていた。");
            storyDataArray.add("その日は寝ることなく、ずっと見えない恐怖におびえていた。||朝、仕事で家をでる。この日は送った奴がどこかに隠れて俺を見てるんじゃなかろうかと周りを見渡しながら会社に向かった。|仕事帰り、封筒は落ちている。いま送り主は何処にいて、俺をどうしたいのかを知るためには拾わざる負えなかった。|完全に後に引けない状況に俺は今すごい後悔している。||そして、封筒を開いた。");
            storyDataArray.add("写真は、俺の部屋のドアを撮っていた。|俺は走って玄関のドアを力強く開け外を見渡したが誰もいなかった。||「ちくしょう、はやくでてこいよ・・・」|なんなんだよ。俺は部屋に戻ると恐怖のあまり布団にくるまった。");
            storyDataArray.add("「ごめんなさい、ごめんなさい」とブツブツ呟きながら。|今日も眠れず朝を迎えた・・・||写真は俺の家に来ている。そしてこいつのゴール地点は俺の家だ。|ラストが近づいてきていることに気がついた。|もう終わる。送り主は俺の知り合いなのか？いたずらであってくれ、頼む！||そして、封筒をあけた。");
            storyDataArray.add("写真をみたが映っていたのは真っ暗な写真。|ますます意味が分からなくなった。||そして、寝てない日が3日を迎えようとしていた。|そして翌日、拾った封筒は1枚・・・これで終わりと思った俺は急いで家に帰り。封筒を開けた。");
            storyDataArray.add("そして、最後の写真を見たとき震えが止まらなかった。|映し出されていた写真には俺が机に向かって謎を解いている後ろ姿だった。");
            storyDataArray.add("ゆっくり後ろを振り返った。そして俺は、手紙を書いていたやつの正体がわかった。|そこには、女性ではなく50代くらいの男が押し入れから俺をのぞいていた。");
            storyDataArray.add("俺は事件が起きる前日、警察に張り込みを依頼した。||押し入れからでてきた男は、俺に「俺の娘と結婚しろ・・・」と片手に包丁を持って俺に言ってきた。||男は「あの世で俺の娘がまってるんだぁあああああああ」などと気勢を荒げ包丁を振りかぶろうとしたときに警察に取り押さえられた。");
            storyDataArray.add("この男は、死んだ娘にあの世で結婚させたい思いでこのような犯行に及んだという。||大量の手紙を送った理由は、娘の好みが「知性のある人」だそうだ。||だから、怪文章を作ってすべての問題を解いた男をターゲットにするつもりだったらしい。||俺は、まんまと男の罠に引っ掛かってしまった。");
            storyDataArray.add("とある国では『赤い封筒に触った人間は、死者と結婚しなければならない』という風習があるらしい。||実はこれ『冥婚』と呼ばれるものらしくて、台湾の民間には独身のまま娘が亡くなると、家族はお金を入れた赤い封筒を道に置き、これを拾った男性と亡くなった娘を結婚させるという風習があるそうな。");
            storyDataArray.add("基本的には未婚男性が対象となるらしいが、ときに既婚男性や未婚女性の場合もあることがあるらしい。||この奇習を恐れ、道端に赤い封筒が落ちていた場合には、警察へと連絡するのが現在の主流となっているようです。");
            storyDataArray.add("しかし、現地の到着した警察も、赤い封筒に触れることを躊躇するほど、この封筒を恐れているのだとか。||だが、社会全体が貧しかった頃には、赤い封筒が落ちていれば、必ず現金が入っており、男性が率先して拾ったものだったそうです。");
            storyDataArray.add("その理由は、冥婚をすることにより、男性は遺族から婿として、金銭や土地をもらえるだけでなく、神仙を妻とすることで運気が良くなる言われていた。||現代では、冥婚のために赤い封筒を置くケースはほとんどないようだが、田舎ではまだあるという説がある。");
            storyDataArray.add("いずれにせよ、赤い封筒には触れないほうがよさそうだな…。||俺は、住んでいたアパートから引っ越し、別の場所で暮らしている。あれから赤い封筒を見ることはなかった。||皆さんも赤い封筒が落ちていたら絶対拾わないように。");
            // Group number per row, nondecreasing and stepping by one from 1 to 12; countStory's
            // count depends on this ordering.
            ArrayList <String> playback = new ArrayList<String>();
            playback.add("1");
            playback.add("1");
            playback.add("1");
            playback.add("1");
            playback.add("2");
            playback.add("2");
            playback.add("2");
            playback.add("3");
            playback.add("3");
            playback.add("4");
            playback.add("4");
            playback.add("4");
            playback.add("5");
            playback.add("5");
            playback.add("6");
            playback.add("6");
            playback.add("7");
            playback.add("7");
            playback.add("7");
            playback.add("8");
            playback.add("8");
            playback.add("9");
            playback.add("9");
            playback.add("10");
            playback.add("10");
            playback.add("11");
            playback.add("12");
            playback.add("12");
            playback.add("12");
            playback.add("12");
            playback.add("12");
            playback.add("12");
            playback.add("12");
            playback.add("12");
            playback.add("12");
            // 配列の中身　ここまで

            for(int i=0;i<storyId.size();i++) {
                // Keys are 1-based, so list index 0 becomes storyId1 and the 35th entry becomes
                // storyId35.
                editor.putString("storyId" + (i + 1), storyId.get(i));
                editor.putString("strId" + (i + 1), strId.get(i));
                editor.putString("storyData" + (i + 1), storyDataArray.get(i));
                editor.putString("playbackId" + (i + 1), playback.get(i));
            }
            // Readers loop up to this count; without it they read 0 and visit no rows.
            editor.putInt("dataSize", storyId.size());
            // Set in the same edit as the rows, so the flag is not stored without them.
            editor.putString("AlreadySave","YES");
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so reads right after this call already see the rows.
            editor.apply();
        }
    }

    /**
     * Returns one row as a map with keys storyId, strId, storyData and playbackId; storyData is
     * the 1-based row number.
     */
    public static HashMap<String,String> getStoryData(Activity activity, int storyData){
        SharedPreferences preferences = activity.getSharedPreferences("StoryDataShare", Context.MODE_PRIVATE);
        String AlreadySave = preferences.getString("AlreadySave","NO");
        if(AlreadySave.equals("NO")){
            // Seeding on demand means callers need not call setStoryData first.
            setStoryData(activity);
        }
        // A row number outside 1..dataSize gives empty strings for all four columns rather than
        // null.
        String storyid = preferences.getString("storyId"+storyData,"");
        String strId = preferences.getString("strId"+storyData,"");
        String storydata = preferences.getString("storyData" + storyData, "");
        String playbackId = preferences.getString("playbackId" + storyData, "");
        HashMap<String,String> hashMap = new HashMap<String, String>();
        hashMap.put("storyId", storyid);
        hashMap.put("strId", strId);
        hashMap.put("storyData", storydata);
        hashMap.put("playbackId", playbackId);
        return hashMap;
    }

    /**
     * Counts playback groups by walking rows in order and adding one whenever a row's playbackId
     * exceeds the count so far. With the seeded data it goes 0 to 1 at row 1, 1 to 2 at row 5, and
     * reaches 12 at row 27. A jump such as 1 straight to 5 would still add only one.
     */
    public static int countStory(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences("StoryDataShare", Context.MODE_PRIVATE);
        // Read before any seeding, so on a store without dataSize the loop does not run and 0 is
        // returned.
        int maxdataSize = preferences.getInt("dataSize",0);
        int Countnum = 0;
        for(int i=1;i<=maxdataSize;i++){
            String playnumStr = getStoryData(activity,i).get("playbackId");
            // parseInt throws NumberFormatException if a row's playbackId is empty.
            int playnum = Integer.parseInt(playnumStr);
            if(playnum > Countnum){
                Countnum = Countnum + 1;
            }
        }
        return Countnum;
    }

    /**
     * Maps each playbackId to the full row map of the last row in its group, since later rows
     * overwrite earlier ones with the same key: "1" ends up as row 4 and "12" as row 35. The map
     * is cached in rowByPlaybackId and returned unchanged by every later call.
     */
    public static HashMap<String,HashMap> findDataWithstoryId(int storyid, Activity activity){
        if(rowByPlaybackId == null){
            SharedPreferences preferences = activity.getSharedPreferences("StoryDataShare", Context.MODE_PRIVATE);
            // If dataSize is absent on the first call, an empty map is cached and kept for the
            // rest of the process.
            int maxdataSize = preferences.getInt("dataSize",0);
            HashMap<String,HashMap> makeHash = new HashMap<String, HashMap>();
            for(int i=1;i<=maxdataSize;i++){
                // Each row is read twice, once for the key and once for the stored value.
                String key = getStoryData(activity,i).get("playbackId");
                makeHash.put(key, getStoryData(activity,i));
            }
            rowByPlaybackId = makeHash;
        }
        return rowByPlaybackId;
    }

    /**
     * Maps [playbackId, strId] to the row number, e.g. ["2","3"] gives "7" and ["12","9"] gives
     * "35"; every pair is distinct in the seeded data, so no row is overwritten.
     */
    public static HashMap<ArrayList,String> getIdWithPlaybackIdStoryId(Activity activity){
        if(rowIdByPlaybackIdStrId == null){
            SharedPreferences preferences = activity.getSharedPreferences("StoryDataShare", Context.MODE_PRIVATE);
            int maxdataSize = preferences.getInt("dataSize",0);
            rowIdByPlaybackIdStrId = new HashMap<ArrayList,String>();
            for(int i=0;i<maxdataSize;i++){
                // The key holds the stored strings, so a caller must build its lookup key from the
                // same two strings in the same order.
                ArrayList key = new ArrayList();
                HashMap<String, String> getData = getStoryData(activity,i+1);
                key.add(getData.get("playbackId"));
                key.add(getData.get("strId"));
                rowIdByPlaybackIdStrId.put(key, String.valueOf(i+1));
            }
        }
        return rowIdByPlaybackIdStrId;
    }

    /**
     * Maps row number strings to text, e.g. "1" to the first entry; built once and then reused.
     */
    public static HashMap<String,String> getStoryStringData(Activity activity){
        if(storyTextByRowId == null){
            SharedPreferences preferences = activity.getSharedPreferences("StoryDataShare", Context.MODE_PRIVATE);
            int maxdataSize = preferences.getInt("dataSize",0);
            storyTextByRowId = new HashMap<String,String>();
            for(int i=0; i<maxdataSize;i++){
                HashMap<String, String> getData = getStoryData(activity,i+1);
                storyTextByRowId.put(String.valueOf(i+1), getData.get("storyData"));
            }
        }
        return storyTextByRowId;
    }

    /**
     * Maps playbackId to storyId with later rows overwriting earlier ones. This loses nothing
     * because every row in a group carries the same storyId; rows 8 and 9, for example, both map
     * "3" to "14".
     */
    public static HashMap<String,String> getIdWithStoryId(Activity activity){
        if(storyIdByPlaybackId == null){
            SharedPreferences preferences = activity.getSharedPreferences("StoryDataShare", Context.MODE_PRIVATE);
            int maxdataSize = preferences.getInt("dataSize",0);
            storyIdByPlaybackId = new HashMap<String,String>();
            for(int i=0;i<maxdataSize;i++){
                HashMap<String, String> getData = getStoryData(activity,i+1);
                storyIdByPlaybackId.put(getData.get("playbackId"), getData.get("storyId"));
            }
        }
        return storyIdByPlaybackId;
    }

    /**
     * Converts a numeric playbackId to its storyId, e.g. 4 gives 24. A playbackId with no rows
     * gets null from the map, and parseInt then throws NumberFormatException.
     */
    public static int getStoryIdWithPlaybackId(Activity activity, int playbackId){
        HashMap<String, String> data = getIdWithStoryId(activity);
        String StoryId = data.get(String.valueOf(playbackId));
        return Integer.parseInt(StoryId);
    }

}
