/*
 * Maps one row of the system_parameter table: a name of up to 100 characters and a value of up to
 * 4000. Only the value can be read or replaced after construction.
 */
package sb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A named value kept for the whole installation (e.g. the first start time).
 */
@Entity
@Table(name = "system_parameter")
public class SystemParameter {

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "system_parameter_id")
    private Long id;

    /**
     * Declared unique and not null, so each name stands for at most one row.
     */
    @Column(name = "name", nullable = false, unique = true, length = 100)
    private String name;

    @Column(name = "value", length = 4000)
    private String value;

    SystemParameter() {
    }

    public SystemParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
