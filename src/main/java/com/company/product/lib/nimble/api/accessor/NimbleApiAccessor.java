package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.CloneVolumeCommand;
import com.company.product.lib.nimble.dto.CreateSnapshotCommand;
import com.company.product.lib.nimble.dto.HpeNimbleApiArrayDto;
import com.company.product.lib.nimble.dto.HpeNimbleApiSnapshotDto;
import com.company.product.lib.nimble.dto.HpeNimbleApiVolumeDto;
import com.company.product.lib.nimble.dto.HpeNimbleOsVersionDto;
import com.company.product.lib.nimble.dto.HpeNimbleServerDto;
import com.company.product.lib.nimble.dto.HpeNimbleSessionDto;
import com.company.product.lib.nimble.dto.HpeNimbleUserDto;
import com.company.product.lib.nimble.dto.HpeNimbleUserResponseDto;
import com.company.product.lib.nimble.error.handler.HpeNimbleApiException;
import com.company.product.lib.nimble.error.handler.RestTemplateResponseErrorHandler;
import com.company.product.lib.nimble.security.AuthenticationInterceptor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.net.ssl.SSLContext;

import lombok.NonNull;
import lombok.ToString;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Only the server details are printed; the accessors are left out of the string form, and so are
 * the session and credentials they hold.
 */
@ToString(onlyExplicitlyIncluded = true)
public class NimbleApiAccessor {

    /**
     * Read timeout in milliseconds (five minutes).
     */
    public static final int CONNECTION_READ_TIMEOUT = 300000;

    /**
     * Connect timeout in milliseconds (two minutes).
     */
    public static final int CONNECTION_CONNECT_TIMEOUT = 120000;

    private final VolumeApiAccessor volumeApiAccessor;
    private final SnapshotApiAccessor snapshotApiAccessor;
    private final NimbleOsVersionApiAccessor versionApiAccessor;
    private final SessionApiAccessor sessionApiAccessor;
    private final UserApiAccessor userApiAccessor;
    private final ArrayApiAccessor arrayApiAccessor;

    @ToString.Include
    private final HpeNimbleServerDto serverDto;

    /**
     * The session accessor must be assigned before createAuthenticationRestTemplate runs, because
     * that method hands the sessionApiAccessor field to the interceptor. Built later, the
     * interceptor would receive null.
     */
    public NimbleApiAccessor(@NonNull final HpeNimbleServerDto serverDto, @NonNull final HpeNimbleUserDto userDto,
            @NonNull ObjectMapper objectMapper) {

        final RestTemplate restTemplate = initRestTemplate();
        restTemplate.setErrorHandler(new RestTemplateResponseErrorHandler());
        // Token requests use the plain template, which has no authentication interceptor, so
        // logging in never needs a token itself.
        this.sessionApiAccessor = new SessionApiAccessor(restTemplate, serverDto, userDto, objectMapper);

        // Every other accessor shares this one template, and with it the same session through the
        // interceptor.
        final RestTemplate authRestTemplate = createAuthenticationRestTemplate();
        this.volumeApiAccessor = new VolumeApiAccessor(authRestTemplate, serverDto, objectMapper);
        this.snapshotApiAccessor = new SnapshotApiAccessor(authRestTemplate, serverDto, objectMapper);
        this.versionApiAccessor = new NimbleOsVersionApiAccessor(authRestTemplate, serverDto);
        this.userApiAccessor = new UserApiAccessor(authRestTemplate, serverDto);
        this.arrayApiAccessor = new ArrayApiAccessor(authRestTemplate, serverDto);
        this.serverDto = serverDto;
    }

    /**
     * Each call builds a new HTTP client, so the two templates do not share connections. If the
     * custom client could not be built, the factory keeps its own default client.
     */
    private RestTemplate initRestTemplate() {

        HttpComponentsClientHttpRequestFactory httpRequestFactory = new HttpComponentsClientHttpRequestFactory();

        CloseableHttpClient httpClient = initCustomHttpClient();

        if (httpClient != null) {
            httpRequestFactory.setHttpClient(httpClient);
        }

        // Connect waits up to 120000 ms (2 min) and a read up to 300000 ms (5 min). A slow array
        // call can block the caller that long.
        httpRequestFactory.setConnectTimeout(CONNECTION_CONNECT_TIMEOUT);
        httpRequestFactory.setReadTimeout(CONNECTION_READ_TIMEOUT);

        return new RestTemplate(httpRequestFactory);
    }

    // Builds a client that checks certificates against the JVM's trust store, and hostnames; null if SSL setup fails.
    private CloseableHttpClient initCustomHttpClient() {
        CloseableHttpClient httpClient = null;
        try {
            SSLContext sslContext = SSLContexts.custom().build();
            SSLConnectionSocketFactory csf = new SSLConnectionSocketFactory(sslContext);
            httpClient = HttpClients.custom().setSSLSocketFactory(csf).build();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        return httpClient;
    }

    /**
     * The same error handler as the session template is set, so both turn error responses into the
     * same exceptions.
     */
    private RestTemplate createAuthenticationRestTemplate() {
        ClientHttpRequestInterceptor authenticationInterceptor = new AuthenticationInterceptor(sessionApiAccessor);
        RestTemplate authenticationRestTemplate = initRestTemplate();
        List<ClientHttpRequestInterceptor> interceptors = authenticationRestTemplate.getInterceptors();
        // A new template may start with no interceptors, so a fresh list is used before adding.
        if (CollectionUtils.isEmpty(interceptors)) {
            interceptors = new ArrayList<>();
        }
        interceptors.add(authenticationInterceptor);
        // The list is set back explicitly, so it does not matter whether getInterceptors returned
        // a live list or a copy.
        authenticationRestTemplate.setInterceptors(interceptors);
        authenticationRestTemplate.setErrorHandler(new RestTemplateResponseErrorHandler());
        return authenticationRestTemplate;
    }

    /**
     * Method returns Volumes list.
     *
     * @return volume list.
     */
    public List<HpeNimbleApiVolumeDto> getVolumes() throws HpeNimbleApiException {
        return volumeApiAccessor.getVolumes();
    }

    /**
     * Method returns Volume based on given ID.
     *
     * @return volume info.
     */
    public Optional<HpeNimbleApiVolumeDto> getVolume(String volumeId) {
        return volumeApiAccessor.getVolume(volumeId);
    }


    /**
     * Method returns Snapshot based on given ID.
     *
     * @return snapshot info.
     */
    public Optional<HpeNimbleApiSnapshotDto> getSnapshot(String snapshotId) {
        return snapshotApiAccessor.getSnapshot(snapshotId);
    }

    /**
     * Method return new HpeNimbleApiVolumeDto that contains created clone volume info.
     *
     * @param command Clone volume details.
     * @return a clone volume.
     */
    public HpeNimbleApiVolumeDto cloneVolume(CloneVolumeCommand command) {
        return volumeApiAccessor.cloneVolume(command);
    }

    /**
     * This method deletes volume based on given volume Id.
     *
     * @param volumeId volume Id
     */
    public void deleteVolume(String volumeId) {
        // The volume is taken offline first, then deleted. If the offline call throws, the delete
        // is not attempted.
        volumeApiAccessor.offlineVolume(volumeId);
        volumeApiAccessor.deleteVolume(volumeId);
    }

    /**
     * Method returns Snapshots list for given volume.
     *
     * @return snapshot list.
     */
    public List<HpeNimbleApiSnapshotDto> getSnapshots(String volumeId) {
        return snapshotApiAccessor.getSnapshots(volumeId);
    }

    /**
     * Method return new HpeNimbleApiSnapshotDto that contains created snapshot info.
     *
     * @param command Snapshot details.
     * @return the created snapshot.
     */
    public HpeNimbleApiSnapshotDto createSnapshotFromVolume(CreateSnapshotCommand command) {
        return snapshotApiAccessor.createSnapshotFromVolume(command);
    }

    /**
     * This method deletes snapshot based on given snapshot Id.
     *
     * @param snapshotId snapshot Id
     */
    public void deleteSnapshot(String snapshotId) {
        // Same order as deleteVolume: offline, then delete. A failure in the offline step skips
        // the delete.
        snapshotApiAccessor.offlineSnapshot(snapshotId);
        snapshotApiAccessor.deleteSnapshot(snapshotId);
    }

    /**
     * Method fetches the information of the HPE Nimble OS in use.
     *
     * @return nimble OS version.
     */
    public HpeNimbleOsVersionDto getVersion() {
        return versionApiAccessor.getVersion();
    }

    /**
     * This method looks up the role of the logged-in session user and returns it.
     *
     * @return Optional<String> user role.
     */
    public Optional<String> getLoginUserRole() {
        // This may log in if no session is cached. It returns empty when no session can be
        // obtained or no user with the session's name is found.
        Optional<HpeNimbleSessionDto> sessionOptional = getSession();
        if (!sessionOptional.isPresent()) {
            return Optional.empty();
        }
        HpeNimbleSessionDto sessionDto = sessionOptional.get();
        Optional<HpeNimbleUserResponseDto> userResponseDtoOptional =
                userApiAccessor.getUserByName(sessionDto.getUsername());
        // The result is empty when the user lookup is empty.
        return userResponseDtoOptional.map(HpeNimbleUserResponseDto::getRole);
    }

    /* This method gets HPE Nimble server session details and returns them.
     *
     * @return HpeNimbleSessionDto only if session exists, else Optional.empty().
     */
    public Optional<HpeNimbleSessionDto> getSession() {
        return sessionApiAccessor.getSession();
    }

    /* This method gets all HPE Nimble arrays.
    *
    * @return list of HpeNimbleApiArrayDto.
    */
    public List<HpeNimbleApiArrayDto> getArrays() {
        return arrayApiAccessor.getArrays();
    }

    /* This method gets HPE Nimble array based on provided arrayId
     *
     * @return HpeNimbleApiArrayDto only if array exists, else Optional.empty().
     */
    public Optional<HpeNimbleApiArrayDto> getArray(final String arrayId) {
        return arrayApiAccessor.getArray(arrayId);
    }
}
