package lorvario.common.api;

/**
 * global contract for api clients
 */
public interface Api {
}
