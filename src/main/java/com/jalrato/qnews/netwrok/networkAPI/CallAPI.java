/*
 * Turns each app-level call into one request object and hands it to RequestVolley, together with
 * the caller's callback and the class the response should be parsed into. Every public method
 * takes the same path: it checks that the service type is VOLLEY, constructs the matching
 * RequestApi subclass, whose constructor sets the method, path and body, and then calls
 * performHttpCall. For any other service type a method returns without doing anything, so the
 * callback is never invoked. All calls share one Gson instance, and because performHttpCall is
 * static synchronized, dispatch runs one thread at a time.
 */
package com.jalrato.qnews.netwrok.networkAPI;

import com.google.gson.Gson;
import com.jalrato.qnews.constants.ServiceType;
import com.jalrato.qnews.netwrok.QmediaHttpResponse;
import com.jalrato.qnews.netwrok.RequestApi;
import com.jalrato.qnews.netwrok.RequestVolley;

/*This is the central class for all API call* */
public class CallAPI<T> {
    private static boolean isAPiCallDone;
    /**
     * One parser is created when the class loads and is passed to every RequestVolley.
     */
    private static Gson gson = new Gson();

    /*Runs the given request through Volley and parses the response with the shared Gson*/
    private synchronized static <T> void performHttpCall(RequestApi<T> api, QmediaHttpResponse qmediaHttpResponse, Class<T> returnResponseType) {
        // A new RequestVolley is made for each call, so each request is bound to its own callback;
        // the CallAPI.class lock is held only while this line runs.
        new RequestVolley<T>(qmediaHttpResponse).makeHttpConnection(api, returnResponseType, gson);
    }

    /**
     * singleMapParameter becomes the POST body and language picks the path; language must be
     * non-null, because NewsApi calls equalsIgnoreCase on it.
     */
    public static <T> void getNews(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, String language, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            NewsApi<T> newsApi = new NewsApi<T>(singleMapParameter, language);
            performHttpCall(newsApi, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * Nothing is needed besides the callback, because CategoriesApi is a fixed GET with no body.
     */
    public static <T> void getCategories(final QmediaHttpResponse qmediaHttpResponse, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            CategoriesApi<T> categoriesApi = new CategoriesApi<T>();
            performHttpCall(categoriesApi, qmediaHttpResponse, returnResponseType);
        }
    }

    /**
     * The body string is passed through unchanged, so the caller must supply the full serialized
     * body.
     */
    public static <T> void postLogin(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            LoginApi<T> loginApi = new LoginApi<>(singleMapParameter);
            performHttpCall(loginApi, qmediaHttpResponse, returnResponseType);
        }
    }

    /**
     * Fixed GET with no body and no token.
     */
    public static <T> void getStates(final QmediaHttpResponse qmediaHttpResponse, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            StatesAPI<T> statesAPI = new StatesAPI<>();
            performHttpCall(statesAPI, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * Unlike most methods here, singleMapParameter is a plain state value, not JSON; GetDistricts
     * wraps it as {"state": value} before sending.
     */
    public static <T> void getDistricts(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            GetDistricts<T> getDistricts = new GetDistricts<>(singleMapParameter);
            performHttpCall(getDistricts, qmediaHttpResponse, returnResponseType);
        }
    }

    /**
     * The caller's prebuilt body is sent unchanged to the registeruser path, without a token.
     */
    public static <T> void registerUser(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            RegisterForm<T> registerFormApi = new RegisterForm<>(singleMapParameter);
            performHttpCall(registerFormApi, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * Posts to the verifyuserforgetpassword path, while changePassword below posts to the
     * forgetpassword path, so the two are not interchangeable.
     */
    public static <T> void forgetPassword(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            ForgetPassword<T> forgetPassword = new ForgetPassword<>(singleMapParameter);
            performHttpCall(forgetPassword, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * Needs no session token; compare editPassword, whose request also carries the Authorization
     * entry.
     */
    public static <T> void changePassword(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            ChangePassword<T> changePassword = new ChangePassword<>(singleMapParameter);
            performHttpCall(changePassword, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * Plain POST without a token; the body is passed through unchanged.
     */
    public static <T> void resendOTP(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            ResendOTP<T> resendOTP = new ResendOTP<>(singleMapParameter);
            performHttpCall(resendOTP, qmediaHttpResponse, returnResponseType);
        }
    }

    public static <T> void verifyOTP(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            VerifyOTP<T> verifyOTP = new VerifyOTP<>(singleMapParameter);
            performHttpCall(verifyOTP, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * singleMapParameter is a bare news id that GetNewsByID wraps as {"id": value}; language is
     * compared with AppConfigs.LANGUAGE_ENGLISH rather than the "EN" literal that getNews relies
     * on.
     */
    public static <T> void getNewsById(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter,String language, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            GetNewsByID<T> getNewsById = new GetNewsByID<>(singleMapParameter,language);
            performHttpCall(getNewsById, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * No Authorization entry is attached here, unlike postComment and editName.
     */
    public static <T> void createNews(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            CreateNews<T> createNews = new CreateNews<>(singleMapParameter);
            performHttpCall(createNews, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * Body passed through unchanged with no token.
     */
    public static <T> void raiseHelpRequest(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            RaiseHelpRequest<T> raiseHelpRequest = new RaiseHelpRequest<>(singleMapParameter);
            performHttpCall(raiseHelpRequest, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * Token-only POST with no body string; the token is taken from UserSession when ProfileApi is
     * constructed.
     */
    public static <T> void profileData(final QmediaHttpResponse qmediaHttpResponse, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            ProfileApi<T> profileApis = new ProfileApi<>();
            performHttpCall(profileApis, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * Carries the session token plus the caller's body, posted to the changepassword path.
     */
    public static <T> void editPassword(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            EditPassword<T> editPassword = new EditPassword<>(singleMapParameter);
            performHttpCall(editPassword, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * Uses the same path and token as uploadIdCard; only the body string tells the two apart.
     */
    public static <T> void editName(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            EditName<T> editName = new EditName<>(singleMapParameter);
            performHttpCall(editName, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * Comments are fetched with a POST whose body is the caller's string, and no token is sent.
     */
    public static <T> void getComments(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            CommentApi<T> commentApi = new CommentApi<>(singleMapParameter);
            performHttpCall(commentApi, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * The token string is built from UserSession.MBwebToken at the moment of this call, alongside
     * the caller's body.
     */
    public static <T> void postComment(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            PostComment<T> postComment = new PostComment<>(singleMapParameter);
            performHttpCall(postComment, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * lCode may be null, in which case HeadlinesApi falls back to the en path.
     */
    public static <T> void getHeadlines(final QmediaHttpResponse qmediaHttpResponse,String lCode, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            HeadlinesApi<T> headlinesApis = new HeadlinesApi<>(lCode);
            performHttpCall(headlinesApis, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * A null lCode is also accepted here and defaults to the en path; the body is passed through
     * unchanged.
     */
    public static <T> void getNewsByUserId(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter,String lCode, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            NewsByUserId<T> newsByUserId = new NewsByUserId<>(singleMapParameter,lCode);
            performHttpCall(newsByUserId, qmediaHttpResponse, returnResponseType);
        }
    }

    /*
     * Reporter api calls */
    public static <T> void checkReporterRequestStatus(final QmediaHttpResponse qmediaHttpResponse, ServiceType serviceType, Class<T> returnResponseType) {
        // GET that carries only the token, with no body.
        if (serviceType == ServiceType.VOLLEY) {
            CheckReqporterRequestStatus<T> checkRequestStatusApis = new CheckReqporterRequestStatus<>();
            performHttpCall(checkRequestStatusApis, qmediaHttpResponse, returnResponseType);
        }
    }

    /**
     * Token-only GET with no body, built the same way as checkReporterRequestStatus.
     */
    public static <T> void applyReporter(final QmediaHttpResponse qmediaHttpResponse, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            ApplyForReporter<T> applyForReporterApis = new ApplyForReporter<>();
            performHttpCall(applyForReporterApis, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * Posts the body string to the same updatemyprofile path as editName, with the session token.
     */
    public static <T> void uploadIdCard(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            PostIdCardImage<T> postIdCardImageApi = new PostIdCardImage<>(singleMapParameter);
            performHttpCall(postIdCardImageApi, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * Token-only GET with no body.
     */
    public static <T> void loginProfileChecl(final QmediaHttpResponse qmediaHttpResponse, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            LoginProfileCheck<T> loginProfileCheck = new LoginProfileCheck<>();
            performHttpCall(loginProfileCheck, qmediaHttpResponse, returnResponseType);
        }
    }
    /**
     * lCode must be non-null here, unlike getHeadlines, because AddView calls equalsIgnoreCase on
     * it directly and matches the literal "EN".
     */
    public static <T> void addView(final QmediaHttpResponse qmediaHttpResponse, String singleMapParameter,String lCode, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            AddView<T> addViewApi = new AddView<>(singleMapParameter,lCode);
            performHttpCall(addViewApi, qmediaHttpResponse, returnResponseType);
        }
    }

    /**
     * Fixed GET with neither a token nor a body.
     */
    public static <T> void getLiveStatus(final QmediaHttpResponse qmediaHttpResponse, ServiceType serviceType, Class<T> returnResponseType) {
        if (serviceType == ServiceType.VOLLEY) {
            LiveApi<T> liveApi = new LiveApi<>();
            performHttpCall(liveApi, qmediaHttpResponse, returnResponseType);
        }
    }
}
