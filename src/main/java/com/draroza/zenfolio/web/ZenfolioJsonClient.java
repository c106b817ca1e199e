/*
 * Turns each operation of the remote photo API into a lazy RxJava Observable. Each public method
 * names the remote method, picks the result type (one value through type, or a list through
 * listOf) and passes its arguments in order. It hands these to call or callUnwrapped, which defer
 * to execute until subscription. execute builds the request, adds the shared auth token when one
 * is set, sends it on the subscribing thread and maps the answer. A service-side error is kept in
 * the returned ZenfolioResponse rather than thrown, so callers must check it as well as onError.
 * The request id counter and the auth token are the only state shared between calls.
 */
package com.draroza.zenfolio.web;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.Category;
import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.Error;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupUpdater;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Message;
import com.draroza.zenfolio.model.dto.OrderDetails;
import com.draroza.zenfolio.model.dto.PendingOrder;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.PhotoSetUpdater;
import com.draroza.zenfolio.model.dto.PhotoUpdater;
import com.draroza.zenfolio.model.dto.ShiftOrder;
import com.draroza.zenfolio.model.dto.SortOrder;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.model.dto.VideoPlaybackMode;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import timber.log.Timber;

/**
 * JSON-RPC client of the photo service. Each call is a POST to serverUrl + method name with the
 * body {"method": NAME, "params": [...], "id": n}; the answer {"id", "error", "result"} becomes a
 * ZenfolioResponse. Work starts when the Observable is subscribed; a failed request (network,
 * HTTP status or unreadable answer) goes to onError.
 */
public class ZenfolioJsonClient implements ZenfolioClient {
    /**
     * Jackson's writeValueAsBytes emits UTF-8, which matches the charset declared here for every
     * request body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Sent only when authToken is non-null at the moment a request is built.
     */
    private static final String HEADER_TOKEN = "X-Zenfolio-Token";
    /**
     * Every request carries clientId as its User-Agent, whatever OkHttp would set otherwise.
     */
    private static final String HEADER_USER_AGENT = "User-Agent";

    private final String clientId;
    private final String serverUrl;
    private final OkHttpClient httpClient;
    private final ObjectMapper mapper;
    /**
     * getAndIncrement gives each request its own id even when several subscribe on different
     * threads: the first request is 1, the next 2, and so on. The id read back from the answer is
     * stored but never checked against the one sent.
     */
    private final AtomicLong nextId = new AtomicLong(1);
    /**
     * Volatile so that a token set on one thread is seen by execute on whichever thread
     * subscribes. Null means requests go without the token header.
     */
    private volatile String authToken;

    public ZenfolioJsonClient(String clientId, String serverUrl, OkHttpClient httpClient) {
        this.clientId = clientId;
        this.serverUrl = serverUrl;
        this.httpClient = httpClient;
        // UPPER_CAMEL_CASE maps Java properties such as loginName to LoginName in both params and
        // results. The envelope keys "method", "params" and "id" are literal node keys, so the
        // strategy does not touch them. Unknown answer fields are ignored instead of failing the
        // call. NON_NULL leaves unset fields of updater objects out of the request.
        this.mapper = new ObjectMapper()
                .setPropertyNamingStrategy(PropertyNamingStrategies.UPPER_CAMEL_CASE)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    @Override
    public void setAuthToken(String authToken) {
        // Nothing is validated, and passing null clears the token. Requests already built keep the
        // value they read.
        this.authToken = authToken;
    }

    @Override
    public Observable<ZenfolioResponse<String>> authenticatePlain(String loginName, String password) {
        // The token comes back only as the result string. Nothing here stores it, so later
        // requests carry it only after the caller passes it to setAuthToken.
        return call("AuthenticatePlain", type(String.class), loginName, password);
    }

    @Override
    public Observable<ZenfolioResponse<UserWithOptions>> loadPrivateProfile() {
        // No arguments, so the body's params is an empty array.
        return call("LoadPrivateProfile", type(UserWithOptions.class));
    }

    @Override
    public Observable<ZenfolioResponse<UserWithOptions>> loadPublicProfile(String loginName) {
        return call("LoadPublicProfile", type(UserWithOptions.class), loginName);
    }

    @Override
    public Observable<ZenfolioResponse<Group>> loadGroupHierarchy(String loginName) {
        return call("LoadGroupHierarchy", type(Group.class), loginName);
    }

    @Override
    public Observable<ZenfolioResponse<Group>> loadGroup(long groupId, InformationLevel level, boolean includeChildren) {
        // The enum and the boolean go through valueToTree like every other param, keeping their
        // positions in the array.
        return call("LoadGroup", type(Group.class), groupId, level, includeChildren);
    }

    @Override
    public Observable<ZenfolioResponse<PhotoSet>> loadPhotoSet(long photoSetId, InformationLevel level, boolean includePhotos) {
        return call("LoadPhotoSet", type(PhotoSet.class), photoSetId, level, includePhotos);
    }

    @Override
    public Observable<ZenfolioResponse<Photo>> loadPhoto(long photoId, InformationLevel level) {
        return call("LoadPhoto", type(Photo.class), photoId, level);
    }

    @Override
    public Observable<ZenfolioResponse<List<Photo>>> getPopularPhotos(int offset, int limit) {
        // listOf makes the mapper build a List of Photo from the answer's result array.
        return call("GetPopularPhotos", listOf(Photo.class), offset, limit);
    }

    @Override
    public Observable<ZenfolioResponse<List<Photo>>> getRecentPhotos(int offset, int limit) {
        return call("GetRecentPhotos", listOf(Photo.class), offset, limit);
    }

    @Override
    public Observable<ZenfolioResponse<List<PhotoSet>>> getPopularSets(PhotoSetType type, int offset, int limit) {
        return call("GetPopularSets", listOf(PhotoSet.class), type, offset, limit);
    }

    @Override
    public Observable<ZenfolioResponse<List<PhotoSet>>> getRecentSets(PhotoSetType type, int offset, int limit) {
        return call("GetRecentSets", listOf(PhotoSet.class), type, offset, limit);
    }

    @Override
    public Observable<ZenfolioResponse<List<Photo>>> searchPhotoByText(String searchId, SortOrder sortOrder, String query, int offset, int limit) {
        // The answer's result is an object, and only its "Photos" field becomes the result; every
        // other field of that object is dropped.
        return callUnwrapped("SearchPhotoByText", listOf(Photo.class), "Photos", searchId, sortOrder, query, offset, limit);
    }

    @Override
    public Observable<ZenfolioResponse<List<Photo>>> searchPhotoByCategory(String searchId, SortOrder sortOrder, int categoryCode, int offset, int limit) {
        return callUnwrapped("SearchPhotoByCategory", listOf(Photo.class), "Photos", searchId, sortOrder, categoryCode, offset, limit);
    }

    @Override
    public Observable<ZenfolioResponse<List<PhotoSet>>> searchSetByText(String searchId, PhotoSetType type, SortOrder sortOrder, String query, int offset, int limit) {
        // Set searches read "PhotoSets" instead of "Photos" from the result object.
        return callUnwrapped("SearchSetByText", listOf(PhotoSet.class), "PhotoSets", searchId, type, sortOrder, query, offset, limit);
    }

    @Override
    public Observable<ZenfolioResponse<List<PhotoSet>>> searchSetByCategory(String searchId, PhotoSetType type, SortOrder sortOrder, int categoryCode, int offset, int limit) {
        return callUnwrapped("SearchSetByCategory", listOf(PhotoSet.class), "PhotoSets", searchId, type, sortOrder, categoryCode, offset, limit);
    }

    @Override
    public Observable<ZenfolioResponse<List<Category>>> getCategories() {
        return call("GetCategories", listOf(Category.class));
    }

    @Override
    public Observable<ZenfolioResponse<PhotoSet>> createPhotoSet(long groupId, PhotoSetType type, PhotoSetUpdater updater) {
        // Because of NON_NULL, only the updater fields that are set are sent, so the rest are left
        // out of the request.
        return call("CreatePhotoSet", type(PhotoSet.class), groupId, type, updater);
    }

    @Override
    public Observable<ZenfolioResponse<Group>> createGroup(long parentId, GroupUpdater updater) {
        return call("CreateGroup", type(Group.class), parentId, updater);
    }

    @Override
    public Observable<ZenfolioResponse<PhotoSet>> updatePhotoSet(long photoSetId, PhotoSetUpdater updater) {
        return call("UpdatePhotoSet", type(PhotoSet.class), photoSetId, updater);
    }

    @Override
    public Observable<ZenfolioResponse<Group>> updateGroup(long groupId, GroupUpdater updater) {
        return call("UpdateGroup", type(Group.class), groupId, updater);
    }

    @Override
    public Observable<ZenfolioResponse<Photo>> updatePhoto(long photoId, PhotoUpdater updater) {
        return call("UpdatePhoto", type(Photo.class), photoId, updater);
    }

    @Override
    public Observable<ZenfolioResponse<PhotoSet>> updatePhotoSetAccess(long photoSetId, AccessUpdater updater) {
        return call("UpdatePhotoSetAccess", type(PhotoSet.class), photoSetId, updater);
    }

    @Override
    public Observable<ZenfolioResponse<Photo>> updatePhotoAccess(long photoId, AccessUpdater updater) {
        return call("UpdatePhotoAccess", type(Photo.class), photoId, updater);
    }

    @Override
    public Observable<ZenfolioResponse<Group>> updateGroupAccess(long groupId, AccessUpdater updater) {
        return call("UpdateGroupAccess", type(Group.class), groupId, updater);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> reorderPhotoSet(long photoSetId, ShiftOrder shiftOrder) {
        // With a Void result type, execute never converts the result and getResult stays null.
        // Only the error field tells whether the call worked.
        return call("ReorderPhotoSet", type(Void.class), photoSetId, shiftOrder);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> reindexPhotoSet(long photoSetId, int startIndex, int[] mapping) {
        // The int array is serialized as one JSON array inside the params array.
        return call("ReindexPhotoSet", type(Void.class), photoSetId, startIndex, mapping);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> movePhoto(long srcSetId, long photoId, long destSetId, int index) {
        return call("MovePhoto", type(Void.class), srcSetId, photoId, destSetId, index);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> deletePhoto(long photoId) {
        return call("DeletePhoto", type(Void.class), photoId);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> moveGroup(long groupId, long destGroupId, int index) {
        return call("MoveGroup", type(Void.class), groupId, destGroupId, index);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> movePhotoSet(long photoSetId, long destGroupId, int index) {
        return call("MovePhotoSet", type(Void.class), photoSetId, destGroupId, index);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> deleteGroup(long groupId) {
        return call("DeleteGroup", type(Void.class), groupId);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> deletePhotoSet(long photoSetId) {
        return call("DeletePhotoSet", type(Void.class), photoSetId);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> setPhotoSetTitlePhoto(long photoSetId, long photoId) {
        return call("SetPhotoSetTitlePhoto", type(Void.class), photoSetId, photoId);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> setGroupTitlePhoto(long groupId, long photoId) {
        return call("SetGroupTitlePhoto", type(Void.class), groupId, photoId);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> collectionAddPhoto(long collectionId, long photoId) {
        return call("CollectionAddPhoto", type(Void.class), collectionId, photoId);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> collectionRemovePhoto(long collectionId, long photoId) {
        return call("CollectionRemovePhoto", type(Void.class), collectionId, photoId);
    }

    @Override
    public Observable<ZenfolioResponse<String>> getVideoPlaybackUrl(long photoId, VideoPlaybackMode mode, int width, int height) {
        return call("GetVideoPlaybackUrl", type(String.class), photoId, mode, width, height);
    }

    @Override
    public Observable<ZenfolioResponse<String>> getGroupAppStart(long groupId) {
        return call("GetGroupAppStart", type(String.class), groupId);
    }

    @Override
    public Observable<ZenfolioResponse<String>> getPhotoSetAppStart(long photoSetId) {
        return call("GetPhotoSetAppStart", type(String.class), photoSetId);
    }

    @Override
    public Observable<ZenfolioResponse<List<FavoritesSet>>> loadClientFavoritesSets() {
        return call("LoadClientFavoritesSets", listOf(FavoritesSet.class));
    }

    @Override
    public Observable<ZenfolioResponse<FavoritesSet>> loadClientFavoritesSet(long favoritesSetId) {
        return call("LoadClientFavoritesSet", type(FavoritesSet.class), favoritesSetId);
    }

    @Override
    public Observable<ZenfolioResponse<List<FavoritesSet>>> loadSharedFavoritesSets() {
        return call("LoadSharedFavoritesSets", listOf(FavoritesSet.class));
    }

    @Override
    public Observable<ZenfolioResponse<FavoritesSet>> loadSharedFavoritesSet(long favoritesSetId) {
        return call("LoadSharedFavoritesSet", type(FavoritesSet.class), favoritesSetId);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> markSharedFavoritesSetAsReviewed(long favoritesSetId) {
        return call("MarkSharedFavoritesSetAsReviewed", type(Void.class), favoritesSetId);
    }

    @Override
    public Observable<ZenfolioResponse<FavoritesSet>> shareFavoritesSet(String loginName, String name, String clientName, String clientEmail, String message, Collection<PhotoKey> photoKeys) {
        return call("ShareFavoritesSet", type(FavoritesSet.class), loginName, name, clientName, clientEmail, message, photoKeys);
    }

    @Override
    public Observable<ZenfolioResponse<List<Message>>> loadMessages(String mailboxId, Date posted, boolean includeDeleted) {
        // execute converts the Date into the API's DateTime before serializing it.
        return call("LoadMessages", listOf(Message.class), mailboxId, posted, includeDeleted);
    }

    @Override
    public Observable<ZenfolioResponse<Message>> addMessage(String mailboxId, String parentId, String targetId, String parentType, String text, boolean isPrivate) {
        return call("AddMessage", type(Message.class), mailboxId, parentId, targetId, parentType, text, isPrivate);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> deleteMessage(String mailboxId, int messageIndex) {
        return call("DeleteMessage", type(Void.class), mailboxId, messageIndex);
    }

    @Override
    public Observable<ZenfolioResponse<List<PendingOrder>>> loadPendingOrders(String loginName) {
        return call("LoadPendingOrders", listOf(PendingOrder.class), loginName);
    }

    @Override
    public Observable<ZenfolioResponse<OrderDetails>> loadOrder(String referenceId) {
        return call("LoadOrder", type(OrderDetails.class), referenceId);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> acceptOrder(long orderId, String from, String subject, String message, boolean copyToMe, boolean setCustomTheme, boolean hideCustomerEmail, boolean ccCustomerOnly) {
        return call("AcceptOrder", type(Void.class), orderId, from, subject, message, copyToMe, setCustomTheme, hideCustomerEmail, ccCustomerOnly);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> approveOrder(long orderId, String from, String subject, String message, boolean copyToMe, boolean setCustomTheme, boolean hideCustomerEmail, boolean ccCustomerOnly) {
        return call("ApproveOrder", type(Void.class), orderId, from, subject, message, copyToMe, setCustomTheme, hideCustomerEmail, ccCustomerOnly);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> cancelOrder(long orderId, String from, String subject, String message, boolean copyToMe, boolean setCustomTheme, boolean hideCustomerEmail) {
        return call("CancelOrder", type(Void.class), orderId, from, subject, message, copyToMe, setCustomTheme, hideCustomerEmail);
    }

    @Override
    public Observable<ZenfolioResponse<Void>> shipOrder(long orderId, String from, String subject, String message, boolean copyToMe, boolean setCustomTheme, boolean hideCustomerEmail, boolean ccCustomerOnly) {
        return call("ShipOrder", type(Void.class), orderId, from, subject, message, copyToMe, setCustomTheme, hideCustomerEmail, ccCustomerOnly);
    }

    @Override
    public Observable<ZenfolioResponse<String>> createQuickBlogPost(long photoId, Date postedOn, Long blogId, String title, String text, List<String> keywords) {
        // A null argument, such as blogId, goes out as JSON null in its position, so later params
        // keep their places.
        return call("CreateQuickBlogPost", type(String.class), photoId, postedOn, blogId, title, text, keywords);
    }

    private JavaType type(Class<?> resultClass) {
        // Builds a plain JavaType for a single result, and also for Void, which execute checks to
        // skip conversion.
        return mapper.getTypeFactory().constructType(resultClass);
    }

    private JavaType listOf(Class<?> elementClass) {
        // Builds List<elementClass>, so convertValue yields a list of that element type.
        return mapper.getTypeFactory().constructCollectionType(List.class, elementClass);
    }

    private <T> Observable<ZenfolioResponse<T>> call(String method, JavaType resultType, Object... params) {
        // fromCallable runs nothing until subscription. Each new subscription runs execute again,
        // so it sends a fresh request with a new id. A null resultField makes execute use the
        // answer's whole result.
        return Observable.fromCallable(() -> execute(method, resultType, null, params));
    }

    /**
     * Like call, with the result read from the resultField of the answer's result object (search
     * results wrap their list with a total count).
     */
    private <T> Observable<ZenfolioResponse<T>> callUnwrapped(String method, JavaType resultType, String resultField, Object... params) {
        // The same deferral as call, but resultField names the field of the result object that
        // holds the value.
        return Observable.fromCallable(() -> execute(method, resultType, resultField, params));
    }

    private <T> ZenfolioResponse<T> execute(String method, JavaType resultType, String resultField, Object[] params) throws IOException {
        // Takes the id before building anything, so an id is used up even when the request later
        // fails.
        long id = nextId.getAndIncrement();
        ObjectNode body = mapper.createObjectNode();
        body.put("method", method);
        ArrayNode paramsNode = body.putArray("params");
        // Params are positional: the array keeps the exact order of the caller's arguments.
        for (Object param : params) {
            // Dates travel in the API's DateTime form.
            paramsNode.add(mapper.valueToTree(param instanceof Date ? new DateTime((Date) param) : param));
        }
        body.put("id", id);

        Request.Builder builder = new Request.Builder()
                .url(serverUrl + method)
                .header(HEADER_USER_AGENT, clientId)
                .post(RequestBody.create(JSON, mapper.writeValueAsBytes(body)));
        // Reading the field once means the null check and the header use the same value even if
        // setAuthToken runs in between.
        String token = authToken;
        if (token != null) {
            builder.header(HEADER_TOKEN, token);
        }

        // execute blocks the subscribing thread. Try-with-resources closes the response and frees
        // its connection on both return and throw.
        try (Response response = httpClient.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            // A non-2xx status or a missing body becomes an IOException and reaches onError.
            // Service errors arrive with a successful status and are handled below.
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException(method + " failed with HTTP " + response.code());
            }
            // The answer is parsed from the stream, not as a whole string.
            JsonNode root = mapper.readTree(responseBody.byteStream());
            // An empty body, or an answer that is an array or a scalar, fails here before any
            // field is read.
            if (root == null || !root.isObject()) {
                throw new IOException(method + " answered no JSON object");
            }
            ZenfolioResponse<T> result = new ZenfolioResponse<>();
            // path never returns null. A missing or non-numeric id gives 0.
            result.setId(root.path("id").asLong());
            JsonNode error = root.get("error");
            // A missing or JSON-null error means success. Error and result are both read, so a
            // response can carry both.
            if (error != null && !error.isNull()) {
                result.setError(readError(error));
                // getError cannot be null here because it was just set.
                Timber.d("%s answered %s: %s", method, result.getError().getCode(), result.getError().getMessage());
            }
            JsonNode value = root.get("result");
            // For a search answer such as {"Photos": [...], "TotalCount": 3}, value becomes the
            // Photos array. If the result is not an object or lacks the field, get returns null
            // and the result stays unset.
            if (value != null && resultField != null) {
                value = value.get(resultField);
            }
            // A missing or null value, or a Void result type, leaves the result null without an
            // error.
            if (value != null && !value.isNull() && !resultType.hasRawClass(Void.class)) {
                // convertValue maps the tree into the requested type. A mismatch throws
                // IllegalArgumentException, which is caught below.
                result.setResult(mapper.convertValue(value, resultType));
            }
            // The response is closed by try-with-resources after this value is returned.
            return result;
        } catch (IllegalArgumentException e) {
            // convertValue wraps mapping failures in IllegalArgumentException
            throw new IOException(method + " answered an unreadable result", e);
        }
    }

    /**
     * A code the app does not know is read as E_UNSPECIFIEDERROR.
     */
    private static Error readError(JsonNode error) {
        // Code text that names no ErrorCode constant, including an absent code field, falls back
        // to E_UNSPECIFIEDERROR. A new server code therefore never fails the call.
        ErrorCode code;
        try {
            // valueOf needs an exact, case-sensitive match with a constant name.
            code = ErrorCode.valueOf(error.path("code").asText());
        } catch (IllegalArgumentException e) {
            code = ErrorCode.E_UNSPECIFIEDERROR;
        }
        JsonNode message = error.get("message");
        // A missing or JSON-null message becomes null. Any other value, numbers included, becomes
        // its text form.
        return new Error(code, message != null && !message.isNull() ? message.asText() : null);
    }
}
