/*
 * Shows a fixed user agreement as formatted text in a single TextView. init assembles one HTML
 * string from constant Chinese paragraph strings. initViews looks up the TextView in the inflated
 * container, and setupView parses the HTML and sets it on that view, so both of those methods must
 * have run before setupView. The two fields are the only state shared between these steps. Nothing
 * is fetched, so the load and refresh callbacks do nothing.
 */
package org.garrorio.app.control.fragment.agreement;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.doll.R;

/**
 * Implements the BaseFragment hooks, but only getLayoutId, init, initViews and setupView do any
 * work; every other override is empty.
 */
public class LoginAgreementFragment extends BaseFragment {

    /**
     * Assigned in initViews from the inflated container and null until then, so calling setupView
     * before initViews throws a NullPointerException.
     */
    private TextView textContent;

    /**
     * HTML markup written by init and read only by setupView; each call to init rebuilds it with
     * identical content.
     */
    private String agreementHtml;

    @Override
    public int getLayoutId() {
        // initViews expects the view inflated from this layout to contain a TextView with the id
        // text_content.
        return R.layout.fragment_login_agreement;
    }

    /**
     * The arguments are not read, because the content is the same every time.
     */
    @Override
    public void init(Bundle bundle) {
        // The title and each section title end up wrapped in h3 or h4 tags in the concatenation
        // below; every other string is plain paragraph text with no surrounding tags.
        String titleString = "一起抓霸吧 用户使用协议与隐私条款";
        String tipString = "特别提示";
        // The three introductory paragraphs are concatenated with no separator between them, so
        // they render as one continuous block under the first h4 heading.
        String allTip1 = "青岚互娱科技集团（以下简称“青岚互娱”）在此特别提醒您（用户）在注册成为用户之前，请认真阅读本《用户协议》（以下简称“协议”），确保您充分理解本协议中各条款。请您审慎阅读并选择接受或不接受本协议。除非您接受本协议所有条款，否则您无权注册、登录或使用本协议所涉服务。您的注册、登录、使用等行为将视为对本协议的接受，并同意接受本协议各项条款的约束。";

        String allTip2 = "本协议约定青岚互娱与用户之间关于“一起抓霸吧”软件服务（以下简称“服务”）的权利义务。“用户”是指注册、登录、使用本服务的个人。";

        String allTip3 = "本协议可由青岚互娱随时更新，更新后的协议条款一旦公布即代替原来的协议条款，恕不再另行通知，用户可在本网站查阅最新版协议条款。在青岚互娱修改协议条款后，如果用户不接受修改后的条款，请立即停止使用青岚互娱提供的服务，用户继续使用青岚互娱提供的服务将被视为接受修改后的协议。";

        // Each section follows the same pattern: a title variable, then numbered paragraph
        // variables. The final concatenation puts a br tag between consecutive paragraphs of a
        // section but none after the last one, since the next h4 heading already starts a new
        // block.
        String clause1Title = "一、账号注册";
        String clause1Tip1 = "1、用户在使用本服务前需要注册一个“一起抓霸吧”账号。“一起抓霸吧”账号可使用微信或邮箱注册，请用户使用尚未与“一起抓霸吧”账号绑定、并绑有实名认证银行卡的微信账号，以及未被青岚互娱根据本协议封禁的微信账号注册“一起抓霸吧”账号。青岚互娱可以根据用户需求或产品需要对账号注册和绑定的方式进行变更，而无须事先通知用户。";
        String clause1Tip2 = "2、鉴于“一起抓霸吧”账号可能包含手机绑定注册方式，您同意青岚互娱在注册时将使用您提供的手机号码及/或自动提取您的手机号码及自动提取您的手机设备识别码等信息用于注册。";
        String clause1Tip3 = "3、在用户注册及使用本服务时，青岚互娱需要搜集能识别用户身份的个人信息以便青岚互娱可以在必要时联系用户，或为用户提供更好的使用体验。青岚互娱搜集的信息包括但不限于用户的微信昵称、性别、年龄、地址、所属行业、兴趣爱好、常出没的地方、个人说明；青岚互娱同意对这些信息的使用将受限于第三条用户个人隐私信息保护的约束。";

        String clause2Title = "二、服务内容";
        String clause2Tip1 = "1、本服务的具体内容由青岚互娱根据实际情况提供，包括但不限于授权用户通过其账号进行在线游戏、直播、发布弹幕、接收邮寄内容。青岚互娱可以对其提供的服务予以变更，且青岚互娱提供的服务内容可能随时变更；用户将会收到青岚互娱关于服务变更的通知。";
        String clause2Tip2 = "2、青岚互娱提供的服务有免费服务与收费服务。用户可以通过付费方式购买收费服务，具体方式为：用户通过网上银行、支付宝或其他“一起抓霸吧”平台提供的付费途径支付一定数额的人民币购买“一起抓霸吧”平台的虚拟货币——一起抓霸吧游戏币，然后根据青岚互娱公布的资费标准以一起抓霸吧币购买用户欲使用的收费服务，从而获得收费服务使用权限。对于收费服务，青岚互娱会在用户使用之前给予用户明确的提示，只有用户根据提示确认其同意按照前述支付方式支付费用并完成了支付行为，用户才能使用该等收费服务。支付行为的完成以银行或第三方支付平台生成“支付已完成”的确认通知为准。";

        String clause3Title="三、用户个人隐私信息保护";
        String clause3Tip1="1、用户在注册账号或使用本服务的过程中，可能需要填写或提交一些必要的信息，如法律法规、规章规范性文件（以下称“法律法规”）规定的需要填写的身份信息。如用户提交的信息不完整或不符合法律法规的规定，则用户可能无法使用本服务或在使用本服务的过程中受到限制。";
        String clause3Tip2="2、个人隐私信息是指涉及用户个人身份或个人隐私的信息，比如，用户真实姓名、身份证号、手机号码、手机设备识别码、IP地址、用户聊天记录。非个人隐私信息是指用户对本服务的操作状态以及使用习惯等明确且客观反映在青岚互娱服务器端的基本记录信息、个人隐私信息范围外的其它普通信息，以及用户同意公开的上述隐私信息。";
        String clause3Tip3="3、尊重用户个人隐私信息的私有性是青岚互娱的一贯制度，青岚互娱将采取技术措施和其他必要措施，确保用户个人隐私信息安全，防止在本服务中收集的用户个人隐私信息泄露、毁损或丢失。在发生前述情形或者青岚互娱发现存在发生前述情形的可能时，将及时采取补救措施。";
        String clause3Tip4="4、青岚互娱未经用户同意不向任何第三方公开、 透露用户个人隐私信息。但以下特定情形除外：";
        // List strings carry their own br tags between items but not after the last item, because
        // the concatenation adds that break. For example, Tip4, br, items 1 to 5 each separated by
        // br, then br, then Tip5 gives one line per item with no doubled break.
        String clause3Tip4_list="(1) 青岚互娱根据法律法规规定或有权机关的指示提供用户的个人隐私信息；<br />"+
                "(2) 由于用户将其用户密码告知他人或与他人共享注册帐户与密码，由此导致的任何个人信息的泄漏，或其他非因青岚互娱原因导致的个人隐私信息的泄露；<br />"+
                "(3) 用户自行向第三方公开其个人隐私信息；<br />"+
                "(4) 用户与青岚互娱及合作单位之间就用户个人隐私信息的使用公开达成约定，青岚互娱因此向合作单位公开用户个人隐私信息；<br />"+
                "(5) 任何由于黑客攻击、电脑病毒侵入及其他不可抗力事件导致用户个人隐私信息的泄露。";
        String clause3Tip5="5、用户同意青岚互娱可在以下事项中使用用户的个人隐私信息：";
        String clause3Tip5_list="(1) 青岚互娱向用户及时发送重要通知，如软件更新、本协议条款的变更；<br />"+
                "(2) 青岚互娱内部进行审计、数据分析和研究等，以改进青岚互娱的产品、服务和与用户之间的沟通；<br />"+
                "(3) 依本协议约定，青岚互娱管理、审查用户信息及进行处理措施；<br />"+
                "(4) 适用法律法规规定的其他事项。<br />"+
                "除上述事项外，如未取得用户事先同意，青岚互娱不会将用户个人隐私信息使用于任何其他用途。";
        String clause3Tip6="6、用户确认，其肖像及声音信息为非个人隐私信息，用户成功注册“一起抓霸吧”账号并授权“一起抓霸吧”app使用前置摄像头及麦克风权限，视为确认授权青岚互娱提取、公开及使用用户的肖像及声音信息。用户肖像及声音信息将作为用户公开资料之一，由青岚互娱向其他用户公开。如用户需要终止向其他用户公开其肖像或声音信息，可随时自行设置为不允许授权摄像头或麦克风。";
        String clause3Tip7="7、为了改善青岚互娱的技术和服务，向用户提供更好的服务体验，青岚互娱或可会自行收集使用或向第三方提供用户的非个人隐私信息。";

        String clause4Title="四、内容规范";
        String clause4Tip1="1、本条所述内容是指用户使用本服务过程中所制作、上载、复制、发布、传播的任何内容，包括但不限于账号头像、名称、用户说明等注册信息及认证资料，或文字、语音等发送、回复或自动回复消息，以及其他使用账号或本服务所产生的内容。";
        String clause4Tip2="2、用户不得利用“一起抓霸吧”账号或本服务制作、上载、复制、发布、传播如下法律、法规和政策禁止的内容：";
        String clause4Tip2_list="(1) 反对宪法所确定的基本原则的；<br />"+
                "(2) 危害国家安全，泄露国家秘密，颠覆国家政权，破坏国家统一的；<br />"+
                "(3) 损害国家荣誉和利益的；<br />"+
                "(4) 煽动民族仇恨、民族歧视，破坏民族团结的；<br />"+
                "(5) 破坏国家宗教政策，宣扬邪教和封建迷信的；<br />"+
                "(6) 散布谣言，扰乱社会秩序，破坏社会稳定的；<br />"+
                "(7) 散布淫秽、色情、赌博、暴力、凶杀、恐怖或者教唆犯罪的；<br />"+
                "(8) 侮辱或者诽谤他人，侵害他人合法权益的；<br />"+
                "(9) 含有法律、行政法规禁止的其他内容的信息。";
        String clause4Tip3="3、用户不得利用“一起抓霸吧”账号或本服务制作、上载、复制、发布、传播如下干扰“一起抓霸吧”正常运营，以及侵犯其他用户或第三方合法权益的内容：";
        String clause4Tip3_list="(1) 含有任何性或性暗示的；<br />"+
                "(2) 含有辱骂、恐吓、威胁内容的；<br />"+
                "(3) 含有骚扰、垃圾广告、恶意信息、诱骗信息的；<br />"+
                "(4) 涉及他人隐私、个人信息或资料的；<br />"+
                "(5) 侵害他人名誉权、肖像权、知识产权、商业秘密等合法权利的；<br />"+
                "(6) 含有其他干扰本服务正常运营和侵犯其他用户或第三方合法权益内容的信息。 一经发现，即刻删除。必要时将对用户账户做封禁处理。";

        String clause5Title="五、使用规则";
        String clause5Tip1="1、用户在本服务中或通过本服务所传送、发布的任何内容并不反映或代表，也不得被视为反映或代表青岚互娱的观点、立场或政策，青岚互娱对此不承担任何责任。";
        String clause5Tip2="2、用户不得利用“一起抓霸吧”账号或本服务进行如下行为：";
        // Paragraph 3 of this section sits inside this string after the last list item rather than
        // in its own variable. The rendered order is therefore 1, 2, the list, 3, 4, even though
        // only this list and clause5Tip4 follow clause5Tip2 in the concatenation.
        String clause5Tip2_list="(1) 提交、发布虚假信息，或盗用他人头像或资料，冒充、利用他人名义的；<br />"+
                "(2) 强制、诱导其他用户关注、点击链接页面或分享信息的；<br />"+
                "(3) 盗刷游戏币、买卖游戏币、游戏造假、作弊的；<br />"+
                "(4) 散布谣言、虚构事实、攻击官方、隐瞒真相以误导、欺骗他人的；<br />"+
                "(5) 利用技术手段批量建立虚假账号的；<br />"+
                "(6) 利用“一起抓霸吧”账号或本服务从事任何违法犯罪活动的；<br />"+
                "(7) 制作、发布与以上行为相关的方法、工具，或对此类方法、工具进行运营或传播，无论这些行为是否为商业目的；<br />"+
                "(8) 其他违反法律法规规定、侵犯其他用户合法权益、干扰“一起抓霸吧”正常运营或青岚互娱未明示授权的行为。<br />"+
                "3、用户须对利用“一起抓霸吧”账号或本服务传送信息的真实性、合法性、无害性、准确性、有效性等全权负责，与用户所传播的信息相关的任何法律责任由用户自行承担，与青岚互娱无关。如因此给青岚互娱或第三方造成损害的，用户应当依法予以赔偿。";
        String clause5Tip4="4、青岚互娱提供的服务中可能包括广告，用户同意在使用过程中显示青岚互娱和第三方供应商、合作伙伴提供的广告。除法律法规明确规定外，用户应自行对依该广告信息进行的交易负责，对用户因依该广告信息进行的交易或前述广告商提供的内容而遭受的损失或损害，青岚互娱不承担任何责任。";

        String clause6Title="六、帐户与频道管理";
        String clause6Tip1="1、 “一起抓霸吧”账号的所有权归青岚互娱所有，用户完成申请注册手续后，获得“一起抓霸吧”账号的使用权，该使用权仅属于初始申请注册人，禁止赠与、借用、租用、转让或售卖。青岚互娱因经营需要，有权回收用户的“一起抓霸吧”账号。";
        String clause6Tip2="2、用户可以更改、删除“一起抓霸吧”帐户上的个人资料、传送内容等，但需注意，删除有关信息的同时也会删除用户储存在系统中的文字和图片。用户需承担该风险。";
        String clause6Tip3="3、用户有责任妥善保管注册账号信息及账号密码的安全，因用户保管不善可能导致遭受盗号或密码失窃，责任由用户自行承担。用户需要对注册账号以及密码下的行为承担法律责任。用户同意在任何情况下不使用其他用户的账号或密码。在用户怀疑他人使用其账号或密码时，用户同意立即通知青岚互娱。";
        String clause6Tip4="4、用户应遵守本协议的各项条款，正确、适当地使用本服务，如因用户违反本协议中的任何条款，青岚互娱在通知用户后有权依据协议中断或终止对违约用户“一起抓霸吧”账号提供服务。同时，青岚互娱保留在任何时候收回“一起抓霸吧”账号、用户名的权利。";
        String clause6Tip5="5、“一起抓霸吧”账号的所有权归青岚互娱所有，用户完成申请注册手续后，获得“一起抓霸吧”账号的使用权，该使用权仅属于初始申请注册人，禁止赠与、借用、租用、转让或售卖。";


        String clause7Title="七、数据储存";
        String clause7Tip1="1、青岚互娱不对用户在本服务中相关数据的删除或储存失败负责。";
        String clause7Tip2="2、青岚互娱可以根据实际情况自行决定用户在本服务中数据的最长储存期限，并在服务器上为其分配数据最大存储空间等。用户可根据自己的需要自行备份本服务中的相关数据。";
        String clause7Tip3="3、如用户停止使用本服务或本服务终止，青岚互娱可以从服务器上永久地删除用户的数据。本服务停止、终止后，青岚互娱没有义务向用户返还任何数据。";

        String clause8Title="八、风险承担";
        String clause8Tip1="1、用户理解并同意，“一起抓霸吧”仅为用户提供信息分享、传送及获取的平台，用户必须为自己注册账号下的一切行为负责，包括用户所传送的任何内容以及由此产生的任何后果。用户应对“一起抓霸吧”及本服务中的内容自行加以判断，并承担因使用内容而引起的所有风险，包括因对内容的正确性、完整性或实用性的依赖而产生的风险。青岚互娱无法且不会对因用户行为而导致的任何损失或损害承担责任。 如果用户发现任何人违反本协议约定或以其他不当的方式使用本服务，请立即向青岚互娱举报或投诉，青岚互娱将依本协议约定进行处理。";
        String clause8Tip2="2、用户理解并同意，因业务发展需要，青岚互娱保留单方面对本服务的全部或部分服务内容变更、暂停、终止或撤销的权利，用户需承担此风险。";

        String clause9Title="九、知识产权声明";
        String clause9Tip1="1、除本服务中涉及广告的知识产权由相应广告商享有外，青岚互娱在本服务中提供的内容（包括但不限于网页、文字、图片、音频、视频、图表等）的知识产权均归青岚互娱所有，但用户在使用本服务前对自己发布的内容已合法取得知识产权的除外。";
        String clause9Tip2="2、除另有特别声明外，青岚互娱提供本服务时所依托软件的著作权、专利权及其他知识产权均归青岚互娱所有。";
        String clause9Tip3="3、青岚互娱在本服务中所涉及的图形、文字或其组成，以及其他青岚互娱标志及产品、服务名称（以下统称“青岚互娱标识”），其著作权或商标权归青岚互娱所有。未经青岚互娱事先书面同意，用户不得将青岚互娱标识以任何方式展示或使用或作其他处理，也不得向他人表明用户有权展示、使用、或其他有权处理青岚互娱标识的行为。";
        String clause9Tip4="4、上述及其他任何青岚互娱或相关广告商依法拥有的知识产权均受到法律保护，未经青岚互娱或相关广告商书面许可，用户不得以任何形式进行使用或创造相关衍生作品。";
        String clause9Tip5="5、用户在一起抓霸吧上传或发布的内容，用户应保证其为著作权人或已取得合法授权，并且该内容不会侵犯任何第三方的合法权益，用户同意授予一起抓霸吧所有上述内容在全球范围内的免费、不可撤销的、无期限限制的、可再许可或转让的独家使用权许可，据该许可一起抓霸吧将有权以展示、推广及其他不为法律所禁止的方式使用前述内容。";

        String clause10Title="十、法律责任";
        String clause10Tip1="1、如果青岚互娱发现或收到他人举报或投诉用户违反本协议约定的，青岚互娱有权不经通知随时对相关内容，包括但不限于用户资料、弹幕内容、直播影像内容进行审查、删除，并视情节轻重对违规账号处以包括但不限于警告、账号封禁 、设备封禁 、功能封禁 的处罚，且通知用户处理结果。";
        String clause10Tip2="2、因违反用户协议被封禁的用户不会自动解封。可向一起抓霸吧微信公众号或微博提交申诉，青岚互娱将对申诉进行审查，并自行合理判断决定是否变更处罚措施。";
        String clause10Tip3="3、用户理解并同意，青岚互娱有权依合理判断对违反有关法律法规或本协议规定的行为进行处罚，对违法违规的任何用户采取适当的法律行动，并依据法律法规保存有关信息向有关部门报告等，用户应承担由此而产生的一切法律责任。";
        String clause10Tip4="4、用户理解并同意，因用户违反本协议约定，导致或产生的任何第三方主张的任何索赔、要求或损失，包括合理的律师费，用户应当赔偿青岚互娱与合作公司、关联公司，并使之免受损害。";

        String clause11Title="十一、不可抗力及其他免责事由";
        String clause11Tip1="1、用户理解并确认，在使用本服务的过程中，可能会遇到不可抗力等风险因素，使本服务发生中断。不可抗力是指不能预见、不能克服并不能避免且对一方或双方造成重大影响的客观事件，包括但不限于自然灾害如洪水、地震、瘟疫流行和风暴等以及社会事件如战争、动乱、政府行为等。出现上述情况时，青岚互娱将努力在第一时间与相关单位配合，及时进行修复，但是由此给用户或第三方造成的损失，青岚互娱及合作单位在法律允许的范围内免责。";
        String clause11Tip2="2、本服务同大多数互联网服务一样，受包括但不限于用户原因、网络服务质量、社会环境等因素的差异影响，可能受到各种安全问题的侵扰，如他人利用用户的资料，造成现实生活中的骚扰；用户下载安装的其它软件或访问的其他网站中含有“特洛伊木马”等病毒，威胁到用户的计算机信息和数据的安全，继而影响本服务的正常使用等等。用户应加强信息安全及使用者资料的保护意识，要注意加强密码保护，以免遭致损失和骚扰。";
        String clause11Tip3="3、用户理解并确认，本服务存在因不可抗力、计算机病毒或黑客攻击、系统不稳定、用户所在位置、用户关机以及其他任何技术、互联网络、通信线路原因等造成的服务中断或不能满足用户要求的风险，因此导致的用户或第三方任何损失，青岚互娱不承担任何责任。";
        String clause11Tip4="4、用户理解并确认，在使用本服务过程中存在来自任何他人的包括误导性的、欺骗性的、威胁性的、诽谤性的、令人反感的或非法的信息，或侵犯他人权利的匿名或冒名的信息，以及伴随该等信息的行为，因此导致的用户或第三方的任何损失，青岚互娱不承担任何责任。";
        String clause11Tip5="5、用户理解并确认，青岚互娱需要定期或不定期地对“一起抓霸吧”平台或相关的设备进行检修或者维护，如因此类情况而造成服务在合理时间内的中断，青岚互娱无需为此承担任何责任，但青岚互娱应事先进行通告。";
        String clause11Tip6="6、青岚互娱依据法律法规、本协议约定获得处理违法违规或违约内容的权利，该权利不构成青岚互娱的义务或承诺，青岚互娱不能保证及时发现违法违规或违约行为或进行相应处理。";
        String clause11Tip7="7、用户理解并确认，对于青岚互娱向用户提供的下列产品或者服务的质量缺陷及其引发的任何损失，青岚互娱无需承担任何责任：";
        // A two-item list; like the others, it relies on the br that the concatenation places
        // before clause11Tip8.
        String clause11Tip7_list="(1) 青岚互娱向用户免费提供的服务；<br />"+
                "(2) 青岚互娱向用户赠送的任何产品或者服务。";
        String clause11Tip8="8、在任何情况下，青岚互娱均不对任何间接性、后果性、惩罚性、偶然性、特殊性或刑罚性的损害，包括因用户使用“一起抓霸吧”或本服务而遭受的利润损失，承担责任（即使青岚互娱已被告知该等损失的可能性亦然）。尽管本协议中可能含有相悖的规定，青岚互娱对用户承担的全部责任，无论因何原因或何种行为方式，始终不超过用户因使用青岚互娱提供的服务而支付给青岚互娱的费用(如有)。";

        String clause12Title="十二、服务的变更、中断、终止";
        String clause12Tip1="1、鉴于网络服务的特殊性，用户同意青岚互娱有权随时变更、中断或终止部分或全部的服务（包括收费服务）。青岚互娱变更、中断或终止的服务，青岚互娱应当在变更、中断或终止之前通知用户，并应向受影响的用户提供等值的替代性的服务；如用户不愿意接受替代性的服务，如果该用户已经向青岚互娱支付费用，青岚互娱应当按照该用户实际使用服务的情况扣除相应金额之后将剩余的费用退还用户。";
        String clause12Tip2="2、如发生下列任何一种情形，青岚互娱有权变更、中断或终止向用户提供的免费服务或收费服务，而无需对用户或任何第三方承担任何责任：";
        String clause12Tip2_list="(1) 根据法律规定用户应提交真实信息，而用户提供的个人资料不真实、或与注册时信息不一致又未能提供合理证明；<br />"+
                "(2) 用户违反相关法律法规或本协议的约定；<br />"+
                "(3) 按照法律规定或有权机关的要求；<br />"+
                "(4) 出于安全的原因或其他必要的情形。";

        String clause13Title="十三、其他";
        String clause13Tip1="1、青岚互娱郑重提醒用户注意本协议中免除青岚互娱责任和限制用户权利的条款，请用户仔细阅读，自主考虑风险。未成年人应在法定监护人的陪同下阅读本协议。";
        String clause13Tip2="2、本协议的效力、解释及纠纷的解决，适用于中华人民共和国法律。若用户和青岚互娱之间发生任何纠纷或争议，首先应友好协商解决，协商不成的，用户同意将纠纷或争议提交青岚互娱住所地有管辖权的人民法院管辖。";
        String clause13Tip3="3、本协议的任何条款无论因何种原因无效或不具可执行性，其余条款仍有效，对双方具有约束力。";

        // Sections are appended in numeric order from one to thirteen. To add a paragraph, declare
        // its string above and insert it here with a br before it; without the br it runs straight
        // into the preceding paragraph. Strings are inserted unescaped, so an angle bracket or
        // ampersand inside a paragraph would be parsed as markup by Html.fromHtml.
        agreementHtml="<h3>" + titleString + "</h3><h4>" + tipString + "</h4>" + allTip1 + allTip2 + allTip3
                + "<h4>" + clause1Title + "</h4>" + clause1Tip1 + "<br />" + clause1Tip2 + "<br />" + clause1Tip3
                + "<h4>" + clause2Title + "</h4>" + clause2Tip1 + "<br />" + clause2Tip2
                + "<h4>" + clause3Title + "</h4>" + clause3Tip1 + "<br />" + clause3Tip2 + "<br />" + clause3Tip3 + "<br />" + clause3Tip4 + "<br />" + clause3Tip4_list + "<br />" + clause3Tip5 + "<br />" + clause3Tip5_list + "<br />" + clause3Tip6 + "<br />" + clause3Tip7
                + "<h4>" + clause4Title + "</h4>" + clause4Tip1 + "<br />" + clause4Tip2 + "<br />" + clause4Tip2_list + "<br />" + clause4Tip3 + "<br />" + clause4Tip3_list
                + "<h4>" + clause5Title + "</h4>" + clause5Tip1 + "<br />" + clause5Tip2 + "<br />" + clause5Tip2_list + "<br />" + clause5Tip4
                + "<h4>" + clause6Title + "</h4>" + clause6Tip1 + "<br />" + clause6Tip2 + "<br />" + clause6Tip3 + "<br />" + clause6Tip4 + "<br />" + clause6Tip5
                + "<h4>" + clause7Title + "</h4>" + clause7Tip1 + "<br />" + clause7Tip2 + "<br />" + clause7Tip3
                + "<h4>" + clause8Title + "</h4>" + clause8Tip1 + "<br />" + clause8Tip2
                + "<h4>" + clause9Title + "</h4>" + clause9Tip1 + "<br />" + clause9Tip2 + "<br />" + clause9Tip3 + "<br />" + clause9Tip4 + "<br />" + clause9Tip5
                + "<h4>" + clause10Title + "</h4>" + clause10Tip1 + "<br />" + clause10Tip2 + "<br />" + clause10Tip3 + "<br />" + clause10Tip4
                + "<h4>" + clause11Title + "</h4>" + clause11Tip1 + "<br />" + clause11Tip2 + "<br />" + clause11Tip3 + "<br />" + clause11Tip4 + "<br />" + clause11Tip5 + "<br />" + clause11Tip6 + "<br />" + clause11Tip7 + "<br />" + clause11Tip7_list + "<br />" + clause11Tip8
                + "<h4>" + clause12Title + "</h4>" + clause12Tip1 + "<br />" + clause12Tip2 + "<br />" + clause12Tip2_list
                + "<h4>" + clause13Title + "</h4>" + clause13Tip1 + "<br />" + clause13Tip2 + "<br />" + clause13Tip3;
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // Html.fromHtml turns the h3 and h4 tags into heading-styled spans and the br tags into
        // line breaks, returning a Spanned for the TextView. This needs textContent from initViews
        // and agreementHtml from init to be set already.
        textContent.setText(Html.fromHtml(agreementHtml));
    }

    @Override
    public void initViews(View container) {
        // The cast assumes text_content is a TextView. A view of another type under that id throws
        // ClassCastException, and a missing id leaves textContent null.
        textContent = (TextView)container.findViewById(R.id.text_content);
    }

    /**
     * No listeners are attached, because the agreement text is for display only.
     */
    @Override
    public void bindViews() {}

    /**
     * The loading hooks stay empty because the agreement text is built in init rather than loaded,
     * so loadType is ignored.
     */
    @Override
    public void onPreLoad(int loadType) {}

    /**
     * No background work is needed, since all content is assembled from constant strings in init.
     */
    @Override
    public void onLoadBackground(int loadType) {}

    /**
     * Nothing to apply after loading, because setupView already shows the full text.
     */
    @Override
    public void onLoadFinished(int loadType) {}

    /**
     * Broadcasts are ignored, so the displayed text never changes after setupView.
     */
    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {}

    /**
     * Nothing to release here: the fields hold only a view reference and a string.
     */
    @Override
    public void onViewDestroyed() {}
}
