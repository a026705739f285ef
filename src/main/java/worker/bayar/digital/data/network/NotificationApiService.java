/*
 * Declares the worker's HTTP API as Retrofit endpoints. Each method takes a trailing Continuation,
 * so Kotlin callers use it as a suspend function, and the returned Object is either the suspension
 * marker or the result. Every call sends an X-Api-Key header. All but three also send
 * X-Device-Nonce and X-Device-Signature; the challenge, status and register calls send only the
 * key. Results are wrapped in Response<ApiResponse<...>>, so an HTTP error status comes back to
 * the caller to inspect rather than being thrown, while a transport failure still surfaces as an
 * exception.
 */
package worker.bayar.digital.data.network;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import worker.bayar.digital.data.model.ApiResponse;
import worker.bayar.digital.data.model.ChallengeResponse;
import worker.bayar.digital.data.model.DeviceResponse;
import worker.bayar.digital.data.model.HeartbeatResponse;
import worker.bayar.digital.data.model.MutationRequest;
import worker.bayar.digital.data.model.MutationResponse;
import worker.bayar.digital.data.model.RegisterDeviceRequest;
import worker.bayar.digital.data.model.WorkerConfigResponse;
import worker.bayar.digital.data.model.WorkerConfigVersionResponse;
import worker.bayar.digital.data.model.WorkerDeviceStatusResponse;
import worker.bayar.digital.data.model.WorkerFcmTokenRequest;
import worker.bayar.digital.data.model.WorkerHealthReportRequest;

public interface NotificationApiService {
    /**
     * The MutationRequest is sent as the request body. The path is relative, so it resolves
     * against the base URL of whichever Retrofit instance builds this interface.
     */
    @POST("mutations")
    Object postMutation(@Header("X-Api-Key") String apiKey, @Header("X-Device-Nonce") String deviceNonce, @Header("X-Device-Signature") String deviceSignature, @Body MutationRequest request, Continuation<? super Response<ApiResponse<MutationResponse>>> continuation);

    @GET("devices/me")
    Object getDeviceMe(@Header("X-Api-Key") String apiKey, @Header("X-Device-Nonce") String deviceNonce, @Header("X-Device-Signature") String deviceSignature, Continuation<? super Response<ApiResponse<DeviceResponse>>> continuation);

    /**
     * This is one of the three calls that need no nonce or signature, only the API key.
     */
    @GET("devices/challenge")
    Object getDeviceChallenge(@Header("X-Api-Key") String apiKey, Continuation<? super Response<ApiResponse<ChallengeResponse>>> continuation);

    /**
     * The device id travels as a query parameter, so "abc" becomes devices/status?device_id=abc,
     * and it uses no signed headers.
     */
    @GET("devices/status")
    Object getWorkerDeviceStatus(@Header("X-Api-Key") String apiKey, @Query("device_id") String deviceId, Continuation<? super Response<ApiResponse<WorkerDeviceStatusResponse>>> continuation);

    @GET("ping")
    Object heartbeat(@Header("X-Api-Key") String apiKey, @Header("X-Device-Nonce") String deviceNonce, @Header("X-Device-Signature") String deviceSignature, Continuation<? super Response<ApiResponse<HeartbeatResponse>>> continuation);

    /**
     * ApiResponse<Object> leaves the payload untyped, so callers can check status and envelope
     * fields but get no typed data back.
     */
    @POST("devices/fcm-token")
    Object updateFcmToken(@Header("X-Api-Key") String apiKey, @Header("X-Device-Nonce") String deviceNonce, @Header("X-Device-Signature") String deviceSignature, @Body WorkerFcmTokenRequest request, Continuation<? super Response<ApiResponse<Object>>> continuation);

    @GET("config")
    Object getWorkerConfig(@Header("X-Api-Key") String apiKey, @Header("X-Device-Nonce") String deviceNonce, @Header("X-Device-Signature") String deviceSignature, Continuation<? super Response<ApiResponse<WorkerConfigResponse>>> continuation);

    /**
     * This is separate from getWorkerConfig, so a caller can compare versions without fetching the
     * full config.
     */
    @GET("config/version")
    Object getWorkerConfigVersion(@Header("X-Api-Key") String apiKey, @Header("X-Device-Nonce") String deviceNonce, @Header("X-Device-Signature") String deviceSignature, Continuation<? super Response<ApiResponse<WorkerConfigVersionResponse>>> continuation);

    @POST("health")
    Object submitHealthReport(@Header("X-Api-Key") String apiKey, @Header("X-Device-Nonce") String deviceNonce, @Header("X-Device-Signature") String deviceSignature, @Body WorkerHealthReportRequest request, Continuation<? super Response<ApiResponse<Object>>> continuation);

    /**
     * Registration sends only the API key and returns the same DeviceResponse shape as
     * getDeviceMe.
     */
    @POST("devices/register")
    Object registerDevice(@Header("X-Api-Key") String apiKey, @Body RegisterDeviceRequest request, Continuation<? super Response<ApiResponse<DeviceResponse>>> continuation);
}
