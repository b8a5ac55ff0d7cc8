package engineering.provider.zaero;

import java.io.Serializable;

/**
 * An AESURF entry of the bulk data; ZaeroOutput keeps a list of them and reads none yet.
 */
class Aesurf implements Serializable {
}
