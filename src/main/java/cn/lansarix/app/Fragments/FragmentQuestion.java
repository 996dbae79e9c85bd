/*
 * Shows a list of help questions and, when one is tapped, hides the list and shows the matching
 * answer text, with Back returning to the list. onCreateView inflates the layout, builds a
 * QuestionAdapter, fills it with question and answer strings loaded from resources, and wires the
 * row click. The click handler and onKeyBack share the QuestionHide flag, so Back first closes an
 * open answer and only then defers to the base fragment.
 */
package cn.lansarix.app.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lansarix.app.Adapter.QuestionAdapter;
import cn.lansarix.app.R;

/**
 * Passes itself to QuestionAdapter as that adapter's listener, and shows either the question list
 * or an answer, tracked by QuestionHide.
 */
public class FragmentQuestion extends VFragment implements QuestionAdapter.onQuestionAdapterListener{

    /**
     * Its rows come from questionAdapter, and it is hidden while an answer is open.
     */
    public ListView QuestionListView;
    /**
     * Receives the answer text of the tapped question.
     */
    public TextView answertext;
    /**
     * Holds 1 while the list is shown and 0 after a row tap has hidden it; onKeyBack reads it to
     * decide whether Back is handled here.
     */
    public int QuestionHide=1;
    /**
     * Stays 0 unless the fragment arguments carry a "questiontype" value.
     */
    public int Questiontype=0;
    QuestionAdapter questionAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View rootView=inflater.inflate(R.layout.fragment_question, container, false);
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 for a missing key, so a bundle without "questiontype" gives the
        // same value as having no bundle at all.
        if (bundle != null) Questiontype= bundle.getInt("questiontype");
        QuestionListView=(ListView) rootView.findViewById(R.id.QuestionListView);
        // The adapter is attached before its arrays are filled, so the notifyDataSetChanged call
        // further down is what makes the list show them.
        questionAdapter=new QuestionAdapter(getContext(),this);
        QuestionListView.setAdapter(questionAdapter);
        answertext=(TextView)rootView.findViewById(R.id.answertext);
        // Ten general questions; entry i pairs with entry i of MoreQaArray, so both arrays must
        // keep the same order and length.
        String MoreQuestionsArray[]={
                getString(R.string.Question_Q1),
                getString(R.string.Question_Q2),
                getString(R.string.Question_Q3),
                getString(R.string.Question_Q4),
                getString(R.string.Question_Q5),
                getString(R.string.Question_Q6),
                getString(R.string.Question_Q7),
                getString(R.string.Question_Q8),
                getString(R.string.Question_Q9),
                getString(R.string.Question_Q10)
        };
        // Answers to MoreQuestionsArray, which the click handler later reads through the adapter.
        String MoreQaArray[]={
                getString(R.string.Question_A1),
                getString(R.string.Question_A2),
                getString(R.string.Question_A3),
                getString(R.string.Question_A4),
                getString(R.string.Question_A5),
                getString(R.string.Question_A6),
                getString(R.string.Question_A7),
                getString(R.string.Question_A8),
                getString(R.string.Question_A9),
                getString(R.string.Question_A10)
        };
        // A second set of four question and answer pairs, matched by index like the first set, for
        // the adapter's upgrade fields.
        String UpgradeQuestionsArray[]={
                getString(R.string.Pay_Question1),
                getString(R.string.Pay_Question2),
                getString(R.string.Pay_Question3),
                getString(R.string.Pay_Question4)
        },UpgradeAnswerArray[]={
                getString(R.string.Pay_Answer1),
                getString(R.string.Pay_Answer2),
                getString(R.string.Pay_Answer3),
                getString(R.string.Pay_Answer4)
        };

        // The adapter's arrays are static and shared by all instances
        questionAdapter.QuestionsArray=MoreQuestionsArray;
        questionAdapter.AnswerArray=MoreQaArray;
        questionAdapter.UpgradeAnswerArray=UpgradeAnswerArray;
        questionAdapter.UpgradeQuestionsArray=UpgradeQuestionsArray;
        // Tells the ListView to query the adapter again now that its arrays are set.
        questionAdapter.notifyDataSetChanged();
        QuestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the adapter's AnswerArray directly, so tapping position
                // 2 shows the Question_A3 text. The rows and that array must stay in the same
                // order, and a position past the array's end throws
                // ArrayIndexOutOfBoundsException.
                answertext.setText(questionAdapter.AnswerArray[position]);
                QuestionListView.setVisibility(View.GONE);
                // Marks the answer state, so the next Back press restores the list instead of
                // leaving the fragment.
                QuestionHide=0;
            }
        });
        InitBackKey(rootView);
        return rootView;
    }
    @Override
    public boolean onKeyBack(){
        // Starts as true because bringing the list back counts as handling the press.
        boolean exit=true;
        if(QuestionHide==0) {
            QuestionListView.setVisibility(View.VISIBLE);
            QuestionHide=1;
        }else exit= super.onKeyBack();
        return exit;
    }
    String AnswerArray[]={
            "对，需要，示例网络是阿里云的合作企业，采用阿里云的备案系统，在备案的过程中，我们会需要跟您确认您的备案验证码！",
            "如果您的cPanel账户密码正确，我们将会在48小时内为您完成主机转移服务！超过48小时未完成，请查看订单状态，或者联系客服申请退款。",
            "是的，目前只支持cPanel的主机，未来会有更多主机类型选择",
            "是的,备案是中国大陆的一项法规。使用中国大陆节点服务器开办网站的用户，需要在服务器提供商处提交备案申请。",
            "为节约备案时间，建议您提前做好备案准备。因各省管局要求不同，准备资料也有不同，请您根据备案所在省的 备案规则https://beian.aliyun.com/?spm=5176.7736890.2.3.UYBxJB#MapDataContainer 按这个网址拿下来，让用户选择省，再看资料。 来准备备案资料。 备案必需 域名：您可以在示例网络注册购买域名，也可在其他域名注册商处购买域名。因备案时会核查域名持有者信息，域名持有者需与备案主体保持一致。 示例网络服务器：通过示例网络备案需要有示例网络中国大陆节点服务器。 证件资料： 个人备案：需要个人身份证正反面原件扫描件。 企业备案：需要企业注册证件原件扫描件、备案负责人身份证正反面原件扫描件、加盖企业公章的核验单。",
            "未备案域名是不能提前上线访问的，请您尽快按照相关规定关站备案。 有备案号的域名，一旦提交备案，7 小时左右页面就可以正常访问。此外您需要在 30 天内完成接入手续，否则页面还是无法访问。操作指南可参考文档 参考文档： 备案是中国大陆的一项法规。使用中国大陆节点服务器开办网站的用户，需要在服务器提供商处提交备案申请。 现备案分三种类型（示例网络备案系统会根据填写的信息自动判断备案类型）： 首次备案：域名未备案，主办者证件无备案号。点此查看首次备案教程。 新增接入：域名在别的接入商备案过，需要变更接入商。点此查看新增接入教程\u2002。 添加网站： 域名未备案，主办者证件有备案号，是通过示例网络备案的，该域名要添加在此主体备案号下。 域名未备案，主办者证件有备案号，不是通过示例网络备案的，该域名要添加在此主体备案号下。 请您根据您的实际情况选择查看相应的备案教程。如您不知道如何查看是否备案、查询备案号、如您忘记备案密码、如您想知道不同地区管局备案要求等。 备案步骤 登录备案系统 请先购买示例网络 服务器、弹性 web、建站市场（云市场）或云虚拟主机。 购买成功后，登录 备案管理。 填写信息提交初审 验证备案类型，系统会自动判断您需要的备案类型（首次备案/新增接入/新增网站），并自动进入该流程；若新增接入和新增网站，需要输入备案号和 ICP 备案密码（请确认输入正确的备案密码，系统是无法判断的，如果密码错误， 最后会被管局直接以备案失败退回）。其他流程，三种类型备案基本一样。 备案类型验证后，请根据系统要求填写申请，填写时系统会根据您选择的备案省份显示当地管局规则要求。 上传核验资料 请上传与系统填写一致的证件资料原件扫描件或拍照件，上传所需资料查看 管局规则 同上。 备案通过初审后，网站负责人需提供当面核验照片，可登录备案系统后在首页申请邮寄幕布，申请时收件地址及联系方式请填写真实有效信息，以便快递正常接收。  注意：不同管局要求不同。在审核完成后，建议您登录备案系统查看下一步的要求。 管局审核 各地管局审核时间不同，一般为 3 到 20 个工作日，信息提交管局后，备案系统首页会显示当地管局大概的审核时长（此时间为估算的大概时间）。审核结果，管局会直接发送短信和邮件通知用户。 备案成功，请妥善保管备案号和备案密码，以便以后修改备案信息和增加网站时用。 备案失败，根据退回原因修改备案信息，修改后再重新提交备案信息。",
            "不会的，你依旧可以正常登陆您的cPanel 主机,采用您之前的账户密码，但是您的登录网址会变更，点击查看",
            "了保证您云服务器的正常运行，在使用之前，务必认真阅读以下注意事项。 操作须知 禁忌 禁止用户使用 主机做流量穿透服务。违规者最高处以关停并锁定实例的处罚，并清退处理。 禁止使用主机针对淘宝等电商网站从事刷单、刷销量、刷广告、进行虚假网站交易的网络行为。 不要开启 SELinux。 不要卸载 PVDriver。 不要随意修改网卡 MAC 地址。",
            "官方网址www.demohost.example 电话000-00000000邮箱：service@demohost.example",
            "您可以选择不使用demohost.example服务，但如果您使用demohost.example服务的，您的使用行为将被视为对本声明全部内容的认可。“demohost.example”指由示例网络计算有限公司（简称“示例网络”）运营的网站，域名为demohost.example。鉴于示例网络提供的部分服务属于电子公告牌（BBS）服务，demohost.example上关于demohost.example会员或其发布的相关信息（包括但不限于用户名称、公司名称、 联系人及联络信息，相关图片、视讯等）的信息均是由会员自行提供，会员依法应对其提供的任何信息承担全部责任。任何单位或个人认为demohost.example网页内容（包括但不限于demohost.example会员发布的商品信息）可能涉嫌侵犯其合法权益，应该及时向示例网络提出书面权利通知，并提供身份证明、权属证明、具体链接（URL）及详细侵权情况证明。示例网络在收到上述法律文件后，将会依法尽快移除相关涉嫌侵权的内容。demohost.example转载作品（包括论坛内容）出于传递更多信息之目的，并不意味示例网络（包括示例网络关联企业）赞同其观点或证实其内容的真实性。 知识产权申明 示例网络拥有demohost.example网站内所有信息内容（除demohost.example会员发布的商品信息外，包括但不限于文字、图片、软件、音频、视频）的版权。被授权的浏览、复制、打印和传播属于demohost.example网站内信息内容都不得用于商业目的且所有信息内容及其任何部分的使用都必须包括此版权声明；demohost.example所有的产品、技术与所有程序均属于示例网络的知识产权。“示例网络”、“aliyun”、示例网络其他产品服务名称及相关图形、标识等为示例网络/阿里巴巴集团的注册商标。未经示例网络/阿里巴巴集团许可，任何人不得擅自（包括但不限于：以非法的方式复制、传播、展示、镜像、上载、下载）使用。否则，示例网络/阿里巴巴集团将依法追究法律责任。 隐私权政策 示例网络尊重并保护所有使用demohost.example服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，示例网络会按照本隐私权政策的规定使用和披露您的个人信息。但示例网络将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，示例网络不会将这些信息对外披露或向第三方提供。 示例网络会不时更新本隐私权政策。 您在同意示例网络服务协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于示例网络服务协议不可分割的一部分。 1.适用范围 a) 在您注册示例网络账户时，您根据示例网络要求提供的个人或组织注册信息；b) 在您使用demohost.example服务，或访问demohost.example网页时，示例网络自动接收并记录的您的浏览器和计算机上的信息， 包括但不限于您的IP地址、浏览器的类型、使用的语言、访问日期和时间、软硬件特征信息及您需求的网页记录等数据；c) 示例网络通过合法途径从商业伙伴处取得的用户个人数据。 您了解并同意，以下信息不适用本隐私权政策： a) 您在使用demohost.example提供的BBS服务时所发布的信息；b) 您在使用demohost.example提供的服务时，对外公布的信息；c) 信用评价、违反法律规定或违反示例网络规则行为及示例网络已对您采取的措施。 2. 信息使用 a) 示例网络不会向任何无关第三方提供、出售、出租、分享或交易您的个人信息，除非事先得到您的许可，或该第三方和示例网络（含示例网络关联公司）单独或共同为您提供服务，且在该服务结束后，其将被禁止访问包括其以前能够访问的所有这些资料；b) 示例网络亦不允许任何第三方以任何手段收集、编辑、出售或者无偿传播您的个人信息。任何demohost.example用户如从事上述活动，一经发现，示例网络有权立即终止与该用户的服务协议；c) 为服务用户的目的，示例网络可能通过使用您的个人信息，向您提供您感兴趣的信息，包括但不限于向您发出产品和服务信息，或者与示例网络合作伙伴共享信息以便他们向您发送有关其产品和服务的信息（后者需要您的事先同意）。 3. 信息披露 在如下情况下，示例网络将依据您的个人意愿或法律的规定全部或部分的披露您的个人信息：a) 经您事先同意，向第三方披露；b) 如您是适格的知识产权投诉人并已提起投诉，应被投诉人要求，向被投诉人披露，以便双方处理可能的权利纠纷；c) 根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；d) 如您出现违反中国有关法律、法规或者示例网络服务协议或相关规则的情况，需要向第三方披露；e) 为提供您所要求的产品和服务，而必须和第三方分享您的个人信息；f) 在demohost.example上创建的某一交易中，如交易任何一方履行或部分履行了交易义务并提出信息披露请求的，示例网络有权决定向该用户提供其交易对方的联络方式等必要信息，以促成交易的完成或纠纷的解决；g) 其它示例网络根据法律、法规或者网站政策认为合适的披露。 4. 信息存储和交换 示例网络收集的有关您的信息和资料将保存在示例网络及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或示例网络收集信息和资料所在地的境外并在境外被访问、存储和展示。 5. Cookie的使用 a) 在您未拒绝接受cookies的情况下，示例网络会在您的计算机上设定或取用cookies，以便您能登录或使用依赖于cookies的demohost.example服务或功能。示例网络使用cookies可为您提供更加周到的个性化服务，包括推广服务；b) 您有权选择接受或拒绝接受cookies。您可以通过修改浏览器设置的方式拒绝接受cookies。但如果您选择拒绝接受cookies，则您可能无法登录或使用依赖于cookies的demohost.example服务或功能；c) 通过示例网络所设cookies所取得的有关信息，将适用本政策。 6. 信息安全 a) 示例网络及支付宝账户均有安全保护功能，请妥善保管您的账户及密码信息。示例网络将通过向其它服务器备份、对用户密码进行加密等安全措施确保您的信息不丢失，不被滥用和变造。尽管有前述安全措施，但同时也请您注意在信息网络上不存在绝对完善的安全措施；b) 在使用demohost.example服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，尤其是示例网络账户或支付宝账户及密码发生泄露，请您立即联络示例网络客服，以便示例网络采取相应措施。 7. 未成年人的特别注意事项 如果您不是具备完全民事权利能力和完全民事行为能力的自然人，您无权使用demohost.example服务，因此示例网络希望您不要向我们提供任何个人信息。",
    };
}
