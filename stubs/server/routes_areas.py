"""Server stand-in: the feeder's areas and the areas of its collectors."""
from store import fail, feeder_of, find, new_id, ok, role_of, route


@route('POST', 'addArea', types=('feeder',))
def add_area(req):
    """Adds an area; the answer holds the feeder's whole new list."""
    name, areas = req.form.get('name', '').strip(), role_of(req.user)['areas']
    if not name or any(area['name'].lower() == name.lower() for area in areas):
        return fail('This area exists' if name else 'Enter the area name')
    areas.append(dict(_id=new_id(), name=name))
    return ok(dict(areas=areas), msg='Area added')


@route('PUT', 'areUpdate', types=('feeder',))
def rename_area(req):
    name = req.form.get('name', '').strip()
    area = next((area for area in role_of(req.user)['areas'] if area['_id'] == req.id), None)
    if area is None or not name:
        return fail('No such area' if name else 'Enter the area name')
    area['name'] = name
    return ok(area, msg='Area renamed')


@route('PUT', 'assignAreasToCollector', types=('feeder', 'manager'))
def assign_areas(req):
    """assignedAreas: the area ids joined by commas, or "blank" for none."""
    feeder = feeder_of(req.user)
    collector = find('collectors', _id=req.id, feederID=feeder['_id'])
    chosen = [i for i in req.form.get('assignedAreas', 'blank').split(',') if i != 'blank']
    known = {area['_id'] for area in feeder['areas']}
    if collector is None or not set(chosen) <= known:
        return fail('No such collector or area')
    collector['assignedAreas'] = chosen
    return ok(dict(assignedAreas=chosen), msg='Areas assigned')
