package engineering.provider.zaero;

import java.io.Serializable;

/**
 * An AESTAT entry of the bulk data; ZaeroOutput keeps a list of them and reads none yet.
 */
class Aestat implements Serializable {
}
